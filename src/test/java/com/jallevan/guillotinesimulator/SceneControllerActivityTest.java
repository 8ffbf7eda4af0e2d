/*
 * Drives SceneControllerActivity under Robolectric through its four scenes. Each test gets a
 * fresh, resumed activity from setUp. The helpers click a button and then advance the main looper
 * so that flips and posted work finish, answer the chooser's camera and gallery requests with
 * made-up results, and read where and at what angle an ImageView's matrix shows its image.
 */
package com.jallevan.guillotinesimulator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make Bitmap, Canvas and Matrix do real work, which the rectangle, angle, head
 * size and GIF checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SceneControllerActivityTest.ShadowAnimatingViewAnimator.class)
public class SceneControllerActivityTest
{
    /**
     * Robolectric's own ViewAnimator shadow flips without animations; this one lets ViewAnimator's
     * code run, so a flip's in-animation ends in the scene's onSceneAppear as on a device.
     */
    @Implements(ViewAnimator.class)
    public static class ShadowAnimatingViewAnimator extends ShadowViewGroup
    {
    }

    /**
     * Kept so that a test can pause and resume the activity.
     */
    private ActivityController<SceneControllerActivity> mController;
    private SceneControllerActivity mActivity;
    private FragmentPhotoChooserScene mChooser;

    @Before
    public void setUp()
    {
        mController = Robolectric.buildActivity(SceneControllerActivity.class).setup();
        mActivity = mController.get();
        mChooser = mActivity.mChooserScene;
        // Lets the first scene's flip and appear handling finish before a test begins.
        idle();
    }

    private void idle()
    {
        // Runs every main-looper message due in the next two seconds, which covers the flip
        // animations and a whole 15-frame GIF capture taken 100 ms apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void click(SceneControllerActivity.FragmentScene scene, int id)
    {
        // performClick runs the listener at once; the idle then finishes whatever the listener
        // posted.
        scene.findViewById(id).performClick();
        idle();
    }

    private void showChooser()
    {
        click(mActivity.mStartScene, R.id.but_start);
    }

    /**
     * Clicks the button, checks the request that it starts and answers it with the result.
     */
    private void sendResult(int button, String action, int requestCode, Intent result)
    {
        click(mChooser, button);
        // Takes the intent that the click started for a result, so each call consumes one request.
        ShadowActivity.IntentForResult sent = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(action, sent.intent.getAction());
        assertEquals(requestCode, sent.requestCode);
        // Hands the activity RESULT_OK with the given data as the answer to that intent, as the
        // system does once the camera or gallery closes.
        shadowOf(mActivity).receiveResult(sent.intent, Activity.RESULT_OK, result);
    }

    private void sendCameraResult(Intent result)
    {
        sendResult(R.id.but_camera, MediaStore.ACTION_IMAGE_CAPTURE, FragmentPhotoChooserScene.CAM_REQUEST, result);
    }

    private void sendCameraPhoto(Bitmap photo)
    {
        // The camera's thumbnail comes back as a Bitmap in the "data" extra.
        sendCameraResult(new Intent().putExtra("data", photo));
    }

    private void sendGalleryUri(Uri uri)
    {
        // The gallery button is expected to start a chooser and to get the picked image back as
        // the result's data uri.
        sendResult(R.id.but_gallery, Intent.ACTION_CHOOSER, FragmentPhotoChooserScene.GAL_REQUEST, new Intent().setData(uri));
    }

    private void sendGalleryImage(Uri uri, byte[] data)
    {
        // Makes the content resolver return these bytes when that uri is opened; a stream can be
        // read only once, so each test uses its own uri.
        shadowOf(mActivity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(data));
        sendGalleryUri(uri);
    }

    /**
     * Where the view shows its image.
     */
    private RectF shownRect(ImageView view)
    {
        // Maps the drawable's bounds through the image matrix to get the image's rectangle in view
        // coordinates.
        RectF rect = new RectF(view.getDrawable().getBounds());
        view.getImageMatrix().mapRect(rect);
        return rect;
    }

    private void assertCentred(RectF rect)
    {
        assertEquals(mChooser.mPhotoPreview.getWidth() / 2f, rect.centerX(), 0.5f);
        assertEquals(mChooser.mPhotoPreview.getHeight() / 2f, rect.centerY(), 0.5f);
    }

    /**
     * The angle that the preview turns the photo by, from the direction of its top edge.
     */
    private int shownAngle()
    {
        float[] topEdge = {1, 0};
        mChooser.mPhotoPreview.getImageMatrix().mapVectors(topEdge);
        // mapVectors ignores translation; y points down, so a clockwise quarter turn maps (1, 0)
        // to (0, 1) and atan2 gives 90, while a result of -90 becomes (-90 + 360) % 360 = 270.
        return (int) (Math.round(Math.toDegrees(Math.atan2(topEdge[1], topEdge[0]))) + 360) % 360;
    }

    private FragmentGuillotineScene showGuillotine()
    {
        // Jumps straight to the guillotine, index 3, with no photo chosen first.
        mActivity.showSceneByIndex(3);
        idle();
        return (FragmentGuillotineScene) mActivity.mSceneList[3];
    }

    private void drag(View view, float dy)
    {
        // The move lies dy below the down event, and the layout measures that gap on raw y.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5 + dy, 0));
        // An upward drag is clamped, so the layout stays at 0.
        assertEquals(Math.max(0, dy), view.getTranslationY(), 0.01f);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5 + dy, 0));
        assertEquals(0, view.getTranslationY(), 0.01f);
    }

    private boolean slicePlayed()
    {
        boolean played = false;
        // playRandom may pick any of the six slice sounds, so a pull counts as heard if any one of
        // them was played.
        for (int slice : new int[]{R.raw.slice1, R.raw.slice2, R.raw.slice3, R.raw.slice4, R.raw.slice5, R.raw.slice6})
        {
            played |= shadowOf(mActivity.mSoundManager.mSoundPool).wasResourcePlayed(slice);
        }
        return played;
    }

    @Test
    public void startsOnStartSceneAndFlipsToTheChooserAndBack()
    {
        // The flipper's children must be the scenes' views in this order, and the scene indexes in
        // the other tests rely on it.
        Class[] order = {FragmentStartScene.class, FragmentPhotoChooserScene.class, FragmentEditScene.class, FragmentGuillotineScene.class};
        assertEquals(order.length, mActivity.mSceneFlipper.getChildCount());
        for (int i = 0; i < order.length; i++)
        {
            assertSame(order[i], mActivity.mSceneList[i].getClass());
            assertSame(mActivity.mSceneList[i].getView(), mActivity.mSceneFlipper.getChildAt(i));
        }
        assertEquals(0, mActivity.mSceneFlipper.getDisplayedChild());

        // The one-element array lets the anonymous subclass below record the call.
        final boolean[] interstitialAsked = {false};
        mActivity.mAdLoader = new AdManager(true)
        {
            public void showInterstitial()
            {
                interstitialAsked[0] = true;
            }
        };

        showChooser();
        assertEquals(1, mActivity.mSceneFlipper.getDisplayedChild());

        // Back from the chooser returns to the start scene and asks for an interstitial on the
        // way.
        click(mChooser, R.id.but_back);
        assertEquals(0, mActivity.mSceneFlipper.getDisplayedChild());
        assertTrue(interstitialAsked[0]);

        // Back on the first scene leaves the app.
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void cameraPhotoIsShownCentredAndScaledWithOk()
    {
        showChooser();
        assertEquals(View.GONE, mChooser.mButOk.getVisibility());

        Bitmap photo = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        sendCameraPhoto(photo);

        assertSame(photo, ((BitmapDrawable) mChooser.mPhotoPreview.getDrawable()).getBitmap());
        RectF shown = shownRect(mChooser.mPhotoPreview);
        assertCentred(shown);
        // The 100×50 photo is wider than it is tall, so the expected fit has it fill the preview's
        // width, and its height follows from the 2:1 ratio.
        assertEquals(mChooser.mPhotoPreview.getWidth(), shown.width(), 0.5f);
        assertEquals(View.VISIBLE, mChooser.mButOk.getVisibility());

        click(mChooser, R.id.but_ok);
        // OK on the chooser leads to the edit scene, index 2.
        assertEquals(2, mActivity.mCurrentSceneIndex);
    }

    @Test
    public void galleryImageIsDecodedAndShown()
    {
        showChooser();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        sendGalleryImage(Uri.parse("content://media/external/images/1"), png.toByteArray());

        assertEquals(90, mChooser.mPhotoBitmap.getHeight());
        RectF shown = shownRect(mChooser.mPhotoPreview);
        assertCentred(shown);
        // Being taller than it is wide, this image fills the preview's height instead.
        assertEquals(mChooser.mPhotoPreview.getHeight(), shown.height(), 0.5f);
        assertEquals(View.VISIBLE, mChooser.mButOk.getVisibility());
    }

    @Test
    public void missingOrUndecodableImagesGiveTheToast()
    {
        showChooser();
        String error = mActivity.getString(R.string.err_capture_img);

        // Three failures are sent in turn: a camera result with no bitmap, bytes that decode to no
        // image, and a file uri that does not exist; each must raise the same toast.
        sendCameraResult(new Intent());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // The reset keeps a toast left from one case from satisfying the next check.
        ShadowToast.reset();

        sendGalleryImage(Uri.parse("content://media/external/images/2"), "no image".getBytes());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        sendGalleryUri(Uri.fromFile(new File("/no/such.png")));
        assertEquals(error, ShadowToast.getTextOfLatestToast());

        // None of the failures leaves a photo to confirm, so OK stays hidden.
        assertEquals(View.GONE, mChooser.mButOk.getVisibility());
    }

    @Test
    public void rotateTurnsTheShownPhotoAFurther90Degrees()
    {
        showChooser();
        // Rotating with no photo leaves the identity matrix, and the turn is not carried over to
        // the photo sent next.
        click(mChooser, R.id.but_rotate);
        assertTrue(mChooser.mPhotoPreview.getImageMatrix().isIdentity());

        sendCameraPhoto(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        // Four turns go to 90, 180 and 270 and back to 0, and the photo stays centred after each
        // one.
        for (int turn = 1; turn <= 4; turn++)
        {
            click(mChooser, R.id.but_rotate);
            assertEquals(turn * 90 % 360, shownAngle());
            RectF shown = shownRect(mChooser.mPhotoPreview);
            assertCentred(shown);
            // The long side fills the preview's width, or its height when the photo stands up.
            assertEquals(turn % 2 == 1 ? mChooser.mPhotoPreview.getHeight() : mChooser.mPhotoPreview.getWidth(),
                    turn % 2 == 1 ? shown.height() : shown.width(), 0.5f);
        }

        // One more turn, then a new photo: it shows unturned, so a new photo resets the rotation
        // and the next turn starts again from 90.
        click(mChooser, R.id.but_rotate);
        sendCameraPhoto(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        assertEquals(0, shownAngle());
        click(mChooser, R.id.but_rotate);
        assertEquals(90, shownAngle());
    }

    @Test
    public void editOkPutsTheShownPhotoOnTheGuillotine()
    {
        showChooser();
        sendCameraPhoto(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        // The photo is turned once before it is confirmed, so the edit scene must carry the turn
        // too.
        click(mChooser, R.id.but_rotate);
        click(mChooser, R.id.but_ok);

        FragmentEditScene edit = mActivity.mEditScene;
        RectF shown = shownRect(edit.mPhoto);
        // The edit scene shows the photo through the chooser's matrix, so both must land on the
        // same rectangle.
        assertEquals(shownRect(mChooser.mPhotoPreview), shown);

        click(edit, R.id.but_ok);
        assertEquals(3, mActivity.mSceneFlipper.getDisplayedChild());
        FragmentGuillotineScene guillotine = (FragmentGuillotineScene) mActivity.mSceneList[3];
        Bitmap head = ((BitmapDrawable) guillotine.mCutHead.getDrawable()).getBitmap();
        // createBitmap with the matrix makes a bitmap the size of the mapped photo, so the head
        // matches the shown rectangle rounded to whole pixels.
        assertEquals(Math.round(shown.width()), head.getWidth());
        assertEquals(Math.round(shown.height()), head.getHeight());

        // Back steps down one scene at a time: from the guillotine to edit, then from edit to the
        // chooser.
        click(guillotine, R.id.but_back);
        assertEquals(2, mActivity.mCurrentSceneIndex);
        click(edit, R.id.but_back);
        assertEquals(1, mActivity.mCurrentSceneIndex);
    }

    @Test
    public void pullingTheRopeCutsTheHeadAndWritesAGif() throws Exception
    {
        FragmentGuillotineScene scene = showGuillotine();
        assertSame(scene.mAnimGuillotineUp, scene.mGuillotine.getAnimation());

        // A drag of the rope's full height is past the one-third threshold, so it counts as a
        // pull.
        drag(scene.mRopeContainer, scene.mRopeContainer.getHeight());

        assertSame(scene.mAnimGuillotineDown, scene.mGuillotine.getAnimation());
        assertSame(scene.mAnimHeadCut, scene.mCutHead.getAnimation());
        assertTrue(slicePlayed());
        assertEquals(View.GONE, scene.mPullText.getVisibility());

        // Two seconds cover the whole 15-frame capture, so the GIF has been saved by now.
        idle();
        File[] gifs = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, gifs.length);
        // Java's ImageIO reads the file back; more than one image means the GIF is animated.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(gifs[0]));
        assertTrue(reader.getNumImages(true) > 1);

        // A resume doesn't raise the blade again.
        mController.pause().resume();
        idle();
        assertSame(scene.mAnimGuillotineDown, scene.mGuillotine.getAnimation());
    }

    @Test
    public void shortOrUpwardDragsDoNotPull()
    {
        FragmentGuillotineScene scene = showGuillotine();

        // A quarter of the height stays under the one-third threshold, and an upward drag is
        // clamped to 0, so neither may play a slice or hide the pull text.
        drag(scene.mRopeContainer, scene.mRopeContainer.getHeight() / 4f);
        drag(scene.mRopeContainer, -scene.mRopeContainer.getHeight());

        assertFalse(slicePlayed());
        assertEquals(View.VISIBLE, scene.mPullText.getVisibility());
    }

    @Test
    public void headIsSizedAndPlacedFromTheBaseWidth()
    {
        FragmentGuillotineScene scene = showGuillotine();
        float baseWidth = scene.mGuillotineBase.getWidth();
        // The scale is how much wider the shown base is than the guillotine_w dimension.
        float scale = baseWidth / scene.getDimen(R.dimen.guillotine_w);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scene.mCutHead.getLayoutParams();

        // The head is the dimension × scale × 0.85; for example, with a scale of 2, a cut_head_w
        // of 100 gives round(100 × 2 × 0.85) = 170.
        assertEquals(Math.round(scene.getDimen(R.dimen.cut_head_w) * scale * 0.85f), lp.width);
        assertEquals(Math.round(scene.getDimen(R.dimen.cut_head_h) * scale * 0.85f), lp.height);
        // The top margin is scaled without the 0.85 factor.
        assertEquals(Math.round(scene.getDimen(R.dimen.cut_head_top) * scale), lp.topMargin);
        // The left margin centres the head on the base, to within a pixel because widths are whole
        // numbers.
        assertEquals((baseWidth - lp.width) / 2, lp.leftMargin, 1);
        assertEquals(lp.width, scene.mCutHead.getWidth());
    }
}
