/*
 * Builds, off the main thread, an intent asking the ZXing encoder for a QR code whose text is a
 * check code computed by CRCCheckCalculation2 from a program's ids, type and category. The result
 * is handed to the Callback in onPostExecute on the main thread.
 */
package com.quasario.consumer.wallettab;

import android.content.Intent;
import android.os.AsyncTask;

import com.google.zxing.BarcodeFormat;
import com.quasario.consumer.maintools.CRCCheckCalculation2;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.utilities.object.Program;

public final class QrGenerationTask extends AsyncTask<Program, Void, android.content.Intent> {


    /**
     * Both methods run on the main thread, after the background work.
     */
    public interface Callback{
        void onSuccess(Intent intent);
        void onError(String msg);
    }

    private final Callback callback;

    public QrGenerationTask(Callback callback) {

        this.callback = callback;
    }

    @Override
    protected android.content.Intent doInBackground(Program... programs) {

        // Only the first program is used; calling execute with no program fails on this index.
        Program program = programs[0];

        int PID = ConditionalCheckUtils.ParseAsInteger(program.getProgramID());
        int CID1 = ConditionalCheckUtils.ParseAsInteger(program.getCountryIndex());
        int pcategory = program.getProgramCategory();

        CRCCheckCalculation2 objCRC1;
        String saveTheCodeDisplay = "";

         // Types 1 and 2 build the code from the member id and type 3 from the serial number; any
         // other type leaves the payload as an empty string, yet an intent is still returned.
         if(program.getProgramType() == 1){// ms
            String action1 = "ms";
            int MID = ConditionalCheckUtils.ParseAsInteger(program.getMemberID());
            objCRC1 = new CRCCheckCalculation2(PID, MID, action1, CID1);
            saveTheCodeDisplay = objCRC1.checkNewCRC(pcategory);
        }else if(program.getProgramType() == 2){// sc
            String action1 = "sc";
            int MID = ConditionalCheckUtils.ParseAsInteger(program.getMemberID());
            objCRC1 = new CRCCheckCalculation2(PID, MID, action1, CID1);
            saveTheCodeDisplay = objCRC1.checkNewCRC(pcategory);
        }else if(program.getProgramType() == 3){// rv
             String action1 = "rv";
             String Serial = program.getSerialNumber();
             objCRC1 = new CRCCheckCalculation2(PID, (ConditionalCheckUtils.ParseAsInteger(Serial)), action1, CID1);
             saveTheCodeDisplay = objCRC1.checkNewCRC(pcategory);
         }

        Intent intent1 = new Intent(
                "com.google.zxing.client.android.ENCODE");
        intent1.addFlags(524288);
        intent1.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        String list1 = saveTheCodeDisplay;
        intent1.putExtra("ENCODE_DATA", list1);
        intent1.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());

        return intent1;
    }


    @Override
    protected void onPostExecute(Intent intent1) {
        super.onPostExecute(intent1);
        // Without a callback the built intent is dropped.
        if (callback != null){
            if (intent1 != null){
                callback.onSuccess(intent1);
            }else {
                callback.onError("error...");
            }
        }
    }
}
