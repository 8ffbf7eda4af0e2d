/*
 * Lets the user pick a photo from the gallery or the camera, shows it centered and fitted in a
 * preview ImageView, and rotates it in 90-degree steps. The gallery and camera buttons start
 * activities with GAL_REQUEST or CAM_REQUEST; the controller activity decodes the result and calls
 * onGotPhoto. onGotPhoto downsizes the bitmap, recycles the previous one and lays out the new one
 * through the shared preview Matrix. onLayoutInflated must run first, because the preview size and
 * pivot it records drive both the downsizing and the fit. The OK button appears once a photo is
 * present and advances to the next scene.
 */
package com.jallevan.guillotinesimulator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

public class FragmentPhotoChooserScene extends SceneControllerActivity.FragmentScene implements View.OnClickListener
{
    private boolean gotPhoto;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.layout_photochooser_scene, container, false);

        v.findViewById(R.id.but_back).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mActivity.onBackPressed();
            }
        });
        mButOk = (ImageButton) v.findViewById(R.id.but_ok);
        mButOk.setOnClickListener(this);
        mPhotoPreview = (ImageView) v.findViewById(R.id.photo_preview);
        // applyPreviewMatrix resets and refills this same Matrix object and then sets it back on
        // the view.
        previewMatrix = mPhotoPreview.getImageMatrix(); // матрица преобразования изображения ImageView

        mButGallery = (ImageView) v.findViewById(R.id.but_gallery);
        mButCamera = (ImageView) v.findViewById(R.id.but_camera);
        mButRotate = (ImageView) v.findViewById(R.id.but_rotate);

        mButGallery.setOnClickListener(this); // в callback onClick(View v)
        mButCamera.setOnClickListener(this);
        mButRotate.setOnClickListener(this);

        return v;
    }

    public void onSceneShow(boolean isResuming)   // при повторном показе сцены (не возобновлении) удаляем bitmap
    {
        // Only a fresh show with recycleBitmapOnShow true drops the photo. The view is cleared
        // first so that it stops drawing the bitmap about to be recycled, and OK stays hidden
        // until a new photo arrives.
        if ((!isResuming) && recycleBitmapOnShow)
        {
            mPhotoPreview.setImageBitmap(null);
            U.bitmap.recycleBitmap(mPhotoBitmap);
            gotPhoto = false;
            mButOk.setVisibility(View.GONE);
        }
    }

    public void onGotPhoto(Bitmap photo) //загрузка и размещение фотки на канвасе
    {
        photo = rescaleBitmap(photo);
        gotPhoto = true;
        // A new photo starts unrotated, so the next rotate turns it to 90.
        rotateAngle = 0;
        U.bitmap.recycleBitmap(mPhotoBitmap);
        mPhotoBitmap = photo;
        mPhotoPreview.setImageBitmap(mPhotoBitmap);
        // Laid out without rotation, which matches the rotateAngle of 0 set above.
        applyPreviewMatrix(false); // без поворота
        mButOk.setVisibility(View.VISIBLE);
    }

    /**
     * Shrinks a photo wider than the preview to the preview width and keeps its aspect ratio;
     * narrower photos are returned unchanged. For a 1200x800 photo and a 600 px preview, factor is
     * 0.667 and the result is 600x400. When a new bitmap was created the source is recycled, so
     * callers must use only the returned bitmap.
     */
    private Bitmap rescaleBitmap(Bitmap source)
    {
        Bitmap result = source;
        if (source.getWidth() > previewWidth) // Если изображение шире превью
        {
            float factor = (float) source.getHeight() / source.getWidth();
            int ww = Math.round(previewWidth);
            int hh = Math.round(previewWidth * factor);

            result = Bitmap.createScaledBitmap(source, ww, hh, true);

            if (source != result)
            {
                source.recycle();
            }
        }

        return result;
    }

    private void applyPreviewMatrix(boolean rotate) // подгоняем изображение под размер канваса
    {
        previewMatrix.set(null); // обнуляем исходную матрицу
        float sw = mPhotoPreview.getDrawable().getBounds().width(); // ширина и высота обрабатываемого изображения
        float sh = mPhotoPreview.getDrawable().getBounds().height();

        // Post operations apply in order: first center the drawable on the pivot, then rotate
        // about it, then scale about it, so the photo stays centered throughout.
        previewMatrix.postTranslate(previewPivotX - sw / 2, previewPivotY - sh / 2); // положение фото на канвасе
        if (rotate)
        {
            // The stored angle advances before rotating from a reset matrix, so each press gives
            // the total angle, not a turn added to the previous matrix.
            apply90Rotation();
            previewMatrix.postRotate(rotateAngle, previewPivotX, previewPivotY); // поворот фото

            if (rotateAngle == 90 || rotateAngle == 270) // при повороте на 90 или 270 меняем ширину и высоту местами
            {
                // Swaps the values without a temporary: for 4x3, sw becomes 7, sh becomes 4, then
                // sw becomes 3, so the fit below uses the rotated width and height.
                sw = sw + sh;
                sh = sw - sh;
                sw = sw - sh;
            }
        }
        float scale;
        // Fits the longer side: a tall image is scaled to the preview height, otherwise to the
        // preview width. A 400x800 image in a 600x800 preview gives 800 / 800 = 1.
        if (sh > sw)  // если изображение вытянуто по высоте
        {
            scale = previewHeight / sh;
        } else
        {
            scale = previewWidth / sw;
        }
        previewMatrix.postScale(scale, scale, previewPivotX, previewPivotY); // масштабируем под размер превью

        mPhotoPreview.setImageMatrix(previewMatrix);
        mPhotoPreview.invalidate();
    }

    private void apply90Rotation() // поворот на 90 градусов, после 360 снова 0
    {
        rotateAngle += 90;
        if (rotateAngle == 360)
        {
            rotateAngle = 0;
        }
    }

    public void onLayoutInflated() // размеры превью и центр поворота
    {
        previewWidth = mPhotoPreview.getWidth();
        previewHeight = mPhotoPreview.getHeight();

        // The pivot is the preview center. These fields stay zero until the first layout pass
        // calls this method.
        previewPivotX = previewWidth / 2;
        previewPivotY = previewHeight / 2;
    }


    private void sendCameraIntent()
    {
        Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mActivity.startActivityForResult(camIntent, CAM_REQUEST);
    }

    /**
     * Builds a chooser from a content picker and adds a gallery pick as an extra initial option.
     */
    private void sendGalleryIntent()
    {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT); // выбор приложения для загрузки изображения
        getIntent.setType("image/*"); // тип файла который может загружаться

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);// выбор изображения из галереи
        pickIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.select_image)); // создание диалога (выбор интента)
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

        mActivity.startActivityForResult(chooserIntent, GAL_REQUEST);
    }


    public void onClick(View v)
    {
        int viewId = v.getId();
        switch (viewId)
        {
            case R.id.but_back:
                mActivity.onBackPressed();
                break;

            case R.id.but_ok:
                mActivity.showNextScene();
                break;

            case R.id.but_gallery:
                sendGalleryIntent();
                break;

            case R.id.but_camera:
                sendCameraIntent();
                break;

            case R.id.but_rotate:
                // Rotation needs a drawable, so it is ignored until a photo has been loaded.
                if (gotPhoto)
                {
                    applyPreviewMatrix(true);  // с поворотом
                }
                break;
        }
    }


    public void onDestroy()
    {
        super.onDestroy();
        U.bitmap.recycleBitmap(mPhotoBitmap); // освобождаем bitmap
    }


    private float previewWidth;
    private float previewHeight;
    private float rotateAngle;

    // pivots
    private float previewPivotX;
    private float previewPivotY;

    public ImageView mButRotate;

    public ImageView mButGallery;
    public ImageView mButCamera;

    /**
     * When true, a show that is not a resume discards the current photo.
     */
    public boolean recycleBitmapOnShow;

    public ImageButton mButOk;

    public ImageView mPhotoPreview;
    public Bitmap mPhotoBitmap;
    public Matrix previewMatrix;

    /**
     * Request codes that the activity's onActivityResult matches.
     */
    public final static int GAL_REQUEST = 4012;
    public final static int CAM_REQUEST = 3243;
}
