/*
 * Lazily creates one shared holder whose list of byte-array firmware chunks every caller shares;
 * the context argument is not read.
 */
package mellebex.benincapp.Utils;

import android.content.Context;

import java.util.ArrayList;

public class DataClass {
    public static DataClass istance;
    public ArrayList<byte[]> firmware_chunk_list;

    public static DataClass getInstance(Context context){
        if(istance == null) {
            istance = new DataClass();
            istance.firmware_chunk_list = new ArrayList<byte[]>();
        }

        return istance;
    }
}
