/*
 * Holds the image editor's shared state as LiveData: the source image URI, the working bitmap, the
 * undo and redo deques, the sticker pack id and an action-completion code. It also runs three
 * background jobs. Free crop and erase each show a progress dialog and compute a bitmap from the
 * ImageEditView on a worker thread. Back on the main thread they refresh the view, pass any
 * non-null result to its undo handling, and post an action code. Saving writes the bitmap into the
 * pack named by stickerPackIdentifier and, on success, finishes the activity with the saved name
 * and location.
 */
package com.briletec.stickermaker.ui.image.edit;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.briletec.stickermaker.InitViewModel;
import com.briletec.stickermaker.ui.sticker.StickerFileSaveUtil;
import com.briletec.stickermaker.ui.sticker.model.SavedStickerReturnData;
import com.briletec.stickermaker.util.AppConst;
import com.briletec.stickermaker.util.DialogProgressIndicator;

import java.util.ArrayDeque;

public class ImageEditorMainViewModel extends InitViewModel {
    MutableLiveData<String> imageUri= new MutableLiveData<>();
    /**
     * Each deque is held as a whole object, so observers fire only when a setter stores a deque,
     * not when an already stored deque is changed in place.
     */
    MutableLiveData<ArrayDeque<EditStateObj>> undoStateObjs= new MutableLiveData<>();
    MutableLiveData<ArrayDeque<EditStateObj>> redoStateObjs= new MutableLiveData<>();
    MutableLiveData<Bitmap> workingBitmap=new MutableLiveData<>();

    MutableLiveData<String> stickerPackIdentifier=new MutableLiveData<>();




    /**
     * A plain field rather than LiveData, so changing it notifies no observer.
     */
    public boolean isBackFromCropFragment=false;

    public ImageEditorMainViewModel(Application application) {
        super(application);
        // The field declared further down is created here, so the getter below and both async
        // tasks can call setValue on it without a null check.
        applyActionCompleteState=new MutableLiveData<>();
    }
    public MutableLiveData<Integer> getApplyActionCompleteState() {
        return applyActionCompleteState;
    }

    /**
     * LiveData.setValue must run on the main thread; the async tasks call it from onPostExecute,
     * which runs there.
     */
    public void setApplyActionCompleteState(Integer isCompleted) {
        this.applyActionCompleteState.setValue(isCompleted);
    }

    MutableLiveData<Integer> applyActionCompleteState;


    public MutableLiveData<Bitmap> getWorkingBitmap() {
        return workingBitmap;
    }

    public void setWorkingBitmap(Bitmap workingBitmap) {
        this.workingBitmap.setValue(workingBitmap);
    }

    public MutableLiveData<String> getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri.setValue(imageUri);
    }

    public MutableLiveData<ArrayDeque<EditStateObj>> getUndoStateObjs() {
        return undoStateObjs;
    }

    public void setUndoStateObjs(ArrayDeque<EditStateObj> undoStateObjs) {
        this.undoStateObjs.setValue(undoStateObjs);
    }

    public MutableLiveData<ArrayDeque<EditStateObj>> getRedoStateObjs() {
        return redoStateObjs;
    }

    public void setRedoStateObjs(ArrayDeque<EditStateObj> redoStateObjs) {
        this.redoStateObjs.setValue(redoStateObjs);
    }

    public MutableLiveData<String> getStickerPackIdentifier() {
        return stickerPackIdentifier;
    }

    public void setStickerPackIdentifier(String stickerPackIdentifier) {
        this.stickerPackIdentifier.setValue(stickerPackIdentifier);
    }

    /**
     * A new task is built on every call because an AsyncTask instance can be executed only once;
     * rotation is handed on to freeCropImageApplyChanges.
     */
    public void freeCropTheImage(Context context,ImageEditView imageEditView,Float rotation){
        new FreeCropAsync(context,imageEditView,rotation).execute();
    }

    public void eraseTheImage(Context context,ImageEditView imageEditView,Float rotation){
        new EraseImageAsync(context,imageEditView,rotation).execute();
    }

    public void saveImageToLocal(FragmentActivity fragmentActivity, Bitmap bitmap,boolean goBackStatus){
        new SaveImageToLocalAsync(fragmentActivity,bitmap,goBackStatus).execute();

    }






    //region CLASS SaveImageToLocalAsync
    public class SaveImageToLocalAsync extends AsyncTask<Void,Void, SavedStickerReturnData> {
        FragmentActivity fragmentActivity;
        Bitmap bitmap;
        Dialog dialog;
        boolean goBackStatus;

        public SaveImageToLocalAsync(FragmentActivity fragmentActivity, Bitmap bitmap, boolean goBackStatus) {
            this.fragmentActivity = fragmentActivity;
            this.bitmap = bitmap;
            this.goBackStatus = goBackStatus;
        }

        @Override
        protected SavedStickerReturnData doInBackground(Void... voids) {
            // On a null bitmap the result is null, so onPostExecute only dismisses the dialog and
            // the activity stays open.
            if(bitmap==null){
                System.out.println("bitmap is null.............");
                return null;
            }

            // Reads whatever pack id is stored at the moment the background work runs, not when
            // the task was created.
            return StickerFileSaveUtil.saveSingleEditedStickerFile(getStickerPackIdentifier().getValue(),bitmap,fragmentActivity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogProgressIndicator progressIndicator=new DialogProgressIndicator(fragmentActivity,false);
            dialog= progressIndicator.getDialog();
            dialog.show();
        }

        @Override
        protected void onPostExecute(SavedStickerReturnData s) {
            super.onPostExecute(s);
            // The dialog is dismissed on every path, before the activity may be finished below.
            dialog.dismiss();

            if(s!=null){
                Intent intent = new Intent();
                intent.putExtra(AppConst.STICKER_NAME,s.getImgName());
                intent.putExtra(AppConst.STICKER_SAVED_LOCATION,s.getSavedLocation());
                // The name and location reach the activity that started this one through the
                // result intent, and finish closes the editor.
                fragmentActivity.setResult(Activity.RESULT_OK, intent);
                fragmentActivity.finish();
            }
        }
    }
    //endregion

    private class FreeCropAsync extends AsyncTask<Void,Void,Bitmap> {
        ImageEditView imageEditView;
        Context context;
        Dialog dialog;
        Float rotation;

        public FreeCropAsync(Context context, ImageEditView imageEditView,Float rotation) {
            this.context = context;
            this.imageEditView = imageEditView;
            this.rotation = rotation;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {

            // The crop itself runs off the main thread while the progress dialog is shown.
            return imageEditView.freeCropImageApplyChanges(rotation);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogProgressIndicator progressIndicator=new DialogProgressIndicator(context,false);
            dialog=progressIndicator.getDialog();
            dialog.show();
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            super.onPostExecute(b);
            System.out.println("end of FreeCropAsync.................");
            // Runs on the main thread: the view is redrawn and the dialog dismissed before the
            // result is added to the undo history.
            imageEditView.viewInvalidate();
            dialog.dismiss();
            if (b != null) {
                imageEditView.resizeBitmapAndAddToUndoList(b);
            }
            // Posted even when the crop returned null, so observers learn the action ended whether
            // or not a bitmap was produced.
            applyActionCompleteState.setValue(ImageEditView.ACTION_FREE_CUT);

        }
    }

    private class EraseImageAsync extends AsyncTask<Void,Void,Bitmap> {
        ImageEditView imageEditView;
        Context context;
        Dialog dialog;
        Float rotation;

        public EraseImageAsync(Context context, ImageEditView imageEditView,Float rotation) {
            this.context = context;
            this.imageEditView = imageEditView;
            this.rotation = rotation;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // The view is passed itself as the argument to take its screenshot.
            return imageEditView.eraseImageScreenShot(imageEditView);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogProgressIndicator progressIndicator=new DialogProgressIndicator(context,false);
            dialog= progressIndicator.getDialog();
            dialog.show();
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            super.onPostExecute(b);
            imageEditView.viewInvalidate();

            dialog.dismiss();
            if (b != null) {
                imageEditView.resizeBitmapAndAddToUndoList(b);
            }
            // As with free crop, the completion code is set whether or not a bitmap came back.
            applyActionCompleteState.setValue(ImageEditView.ACTION_ERASE);
        }
    }
}
