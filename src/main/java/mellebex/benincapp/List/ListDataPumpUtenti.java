/*
 * Holds one static, process-wide list of UserObj entries that the other methods read and change.
 * getData builds it lazily, with three sample users when start is true or empty otherwise.
 * initializeFromServer replaces it from server records. Users are matched by name in getUser and
 * removeUser, and by id in filter.
 */
package mellebex.benincapp.List;

import mellebex.benincapp.Pojo.UserObj;
import mellebex.benincapp.Pojo.UsersHubOnServer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ListDataPumpUtenti {
    /**
     * Null until first built; once it is set, getData no longer calls setUp.
     */
    private static List listUtenti;

    private static void setUp(boolean start) {
        listUtenti = new LinkedList();

        if(start) {
          listUtenti.add(new UserObj(1L,"utente.uno@demo.example"));
          listUtenti.add(new UserObj(2L,"utente.due@demo.example"));
          listUtenti.add(new UserObj(3L,"utente.tre@demo.example"));
        }
    }

    public static List getData(boolean start) {
        if(listUtenti == null) {
            setUp(start);
        }
        return listUtenti;
    }

    /**
     * Returns a new list without the user whose id is iduser, and leaves the stored list
     * unchanged.
     */
    public static List getData(boolean start,long iduser) {
        if(listUtenti == null) {
            setUp(start);
        }
        return filter(iduser);
    }

    public static void addDataUser(UserObj user) {
        listUtenti.add(user);
    }

    public static void removeUser(String name)
    {
        UserObj userSearched =null;

        for(Iterator it= listUtenti.iterator(); it.hasNext(); ){
            UserObj e=(UserObj)it.next();
            if(name.equals(e.getName())){
                userSearched =e;
                break;
            }
        }

        listUtenti.remove(userSearched);
    }

    /**
     * With onlyforusers false every record is kept; with it true, only records whose idType is 2
     * are kept. Name and email are both set from the username, so getUser and removeUser match on
     * it.
     */
    public static void initializeFromServer(UsersHubOnServer[] listUsersFromServer, boolean onlyforusers){
        UserObj user = null;
        listUtenti = new LinkedList();

        for(UsersHubOnServer uhs: listUsersFromServer)
        {
            user =new UserObj();
            user.setEmail(uhs.getUsername());
            user.setName(uhs.getUsername());
            user.setIdType(uhs.getIdType());
            user.setId(uhs.getUsrId());
            if(!onlyforusers){
                listUtenti.add(user);
            }
            else if(onlyforusers && uhs.getIdType()==2){
                listUtenti.add(user);
            }
        }
    }

    /**
     * Returns the first user whose name equals name, or null when none does.
     */
    public static UserObj getUser(String name){

        for(Iterator<UserObj> it = ((List<UserObj>)listUtenti).iterator(); it.hasNext(); ) {
            UserObj f = it.next();
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    private static List filter(Long iduser)
    {
        List ret = new LinkedList();
        for (Iterator<UserObj> it = ((List<UserObj>)listUtenti).iterator(); it.hasNext(); ) {
            UserObj user = it.next();

            // Every user whose id equals iduser is left out; for example, ids 1, 2 and 3 with
            // iduser 2 yield users 1 and 3.
            if (!user.getId().equals(iduser)) {
                ret.add(user);
            }
        }
        return ret;
    }
}
