/*
 * Captures photos through the inherited camera view, saves each shot as a thumbnail file and a
 * larger file, and collects their paths. On exit the collected list is turned into JSON and handed
 * back to the calling screen as the activity result under the key PHOTOS_DATA.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.photos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.jaldavan.cnwmobile.common.ExifUtil;
import com.jaldavan.cnwmobile.common.FileTools;
import com.jaldavan.cnwmobile.datamodel.PhotosData;
import com.jaldavan.cnwmobile.lib.camera.Facing;
import com.jaldavan.cnwmobile.ui.interfaces.OnBackPressedListener;
import com.jaldavan.cnwmobile.ui.uiFragments.camera.CameraFragment;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

public class PhotosCameraFragment extends CameraFragment implements OnBackPressedListener {

    private static final int PERMISSION_REQUEST_RECORD_AUDIO = 1;

    /**
     * Filled by save and read by onBackPressed; it is created in onViewCreated, so it stays null
     * until the view exists.
     */
    private ArrayList<PhotosData> _returnData;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _returnData = new ArrayList<>();


        _cameraView.setFacing(Facing.BACK);
    }


    @Override
    protected void takeCancelClick() {
        // Cancel takes the same exit as Back, so photos already saved are still returned.
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void save() {

        int orientation = ExifUtil.getOrientation(_currentFileData);


        // The bytes are decoded once for each output file, and the EXIF orientation read above is
        // passed to both saves.
        File thumbFile = FileTools.saveSquareThumbnailFile(getContext(), BitmapFactory.decodeByteArray(_currentFileData,
                0, _currentFileData.length), 160, 160, orientation);
        File originFile = FileTools.saveOriginFile(getContext(), BitmapFactory.decodeByteArray(_currentFileData,
                0, _currentFileData.length), 600, 800, orientation);

        // Inserting at index 0 keeps the newest shot first: taking A and then B gives [B, A]. The
        // true flag marks camera shots, while gallery picks use false.
        _returnData.add(0, new PhotosData(originFile.getPath(), thumbFile.getPath(), true));
    }


    @Override
    public void onBackPressed() {

        // RESULT_OK with the JSON is set only when at least one photo was saved; otherwise the
        // activity just finishes without a result.
        if (_returnData != null && _returnData.size() > 0) {

            Intent intent = new Intent();
            String json = new Gson().toJson(_returnData);
            intent.putExtra("PHOTOS_DATA", json);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        getActivity().finish();
    }

}
