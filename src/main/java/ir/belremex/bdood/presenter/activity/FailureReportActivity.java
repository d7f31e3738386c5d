/*
 * Hosts the failure report screens for a bike, a lock or a parking spot, picking the fragment from
 * the launching intent's type extra and loading it into R.id.container. Fragments call
 * getBikeNumber or getfailureImage with a listener. The activity stores that listener, launches
 * GetBikeNumberActivity or the image picker, and onActivityResult routes the result back by
 * request code. A picked image is compressed to JPEG and written to the cache directory before the
 * listener receives both the file and the bitmap.
 */
package ir.belremex.bdood.presenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.utility.ImagePicker;
import ir.belremex.bdood.model.utility.PageHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FailureReportActivity extends BaseActivity {
    GetBikeNumberListener getBikeNumberListener;
    getImageListener getImageListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failure_report);
        // Bundle.getBoolean returns false for a missing key, so the field's default of true is
        // replaced by false when the extra is absent.
        isBikeNubmerEditable=getIntent().getExtras().getBoolean("BUNDLE_EXTRA_FAILURE_REPORT_BIKE_NUBMER_EDITABLE");
        String type=getIntent().getExtras().getString("BUNDLE_EXTRA_FAILURE_REPORT_TYPE");
        // A type string matching none of the three cases loads no fragment and leaves the
        // container empty.
        switch (type){
            case "BUNDLE_EXTRA_FAILURE_REPORT_BIKE":PageHandler.getInstance().FailureReportBike(this,R.id.container);break;
            case "BUNDLE_EXTRA_FAILURE_REPORT_LOCK":PageHandler.getInstance().FailureReportLock(this,R.id.container);break;
            case "BUNDLE_EXTRA_FAILURE_REPORT_PARK":PageHandler.getInstance().FailureReportPark(this,R.id.container);break;

        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.move_up);
    }

    public boolean isBikeNubmerEditable() {
        return isBikeNubmerEditable;
    }

    boolean isBikeNubmerEditable=true;

   public void getBikeNumber(GetBikeNumberListener getBikeNumberListener)
    {
        // Request code 1100 must match the case in onActivityResult. Only one listener is kept, so
        // a second call replaces the first.
        startActivityForResult(new Intent(this, GetBikeNumberActivity.class), 1100);
        this.getBikeNumberListener=getBikeNumberListener;
    }

    public void getfailureImage(getImageListener getImageListener) {
        // Request code 1203 routes the picker result to the image branch of onActivityResult.
        startActivityForResult( ImagePicker.getPickImageIntent(this),1203);
        this.getImageListener=getImageListener;
    }


    public interface getImageListener
    {
        void getImage(File imageFile, Bitmap imageBitmap);
    }

    public interface GetBikeNumberListener
    {
        void getBikeNumber(String bikeNumber);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1100:
                // Cancelled or failed results are ignored, and the stored listener is never
                // called.
                if (resultCode == Activity.RESULT_OK) {
                    // This key is the one GetBikeNumberActivity.returnResult writes.
                    String BikeNumber = data.getExtras().getString("BUNDLE_EXTRA_BIKE_NUMBER_STRING");
                    if (BikeNumber != null) {
                        getBikeNumberListener.getBikeNumber(BikeNumber);
                    } else {
                        Toast.makeText(this, R.string.lock_number_error, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 1203:
                if (resultCode == Activity.RESULT_OK) {
                    // A null bitmap from ImagePicker ends handling silently, without notifying the
                    // listener.
                    Bitmap select_Image_bitmap= ImagePicker.getImageFromResult(this, resultCode, data);
                    if(select_Image_bitmap != null)
                    {
                        // The file name is fixed, so each pick overwrites the previous image:
                        // createNewFile does nothing when the file exists, and FileOutputStream
                        // truncates it.
                        File imageFile= new File(getCacheDir(), "nationalcard.jpg");
                        try
                        {
                            imageFile.createNewFile();
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            // Quality 60 on the 0 to 100 JPEG scale trades detail for a smaller
                            // file.
                            select_Image_bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
                            byte[] bitmapdata = outputStream.toByteArray();
                            FileOutputStream fos = new FileOutputStream(imageFile);
                            try
                            {
                                fos.write(bitmapdata);
                                fos.flush();
                            } finally
                            {
                                // The stream is closed even when the write fails, and the
                                // IOException then goes to the catch below.
                                fos.close();
                            }
                            getImageListener.getImage(imageFile,select_Image_bitmap);
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                            // On a write failure the listener still gets a call, with both
                            // arguments null.
                            getImageListener.getImage(null,null);
                        }
                    }
                }
                break;

        }
    }
}
