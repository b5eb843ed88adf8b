/*
 * A compound layout that shows a face photo cut to the shape of a mask over a round background,
 * and animates both into view. setFaceImage loads the photo and has setMaskedImage composite it
 * with the mask into a new bitmap for the image view. showAnimation grows the background, then
 * fades in the masked image. Each masking pass reads the photo that setFaceImage stored, so that
 * call comes first.
 */
package nl.obleza.sprekendnederland.view.faceanimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import nl.obleza.sprekendnederland.R;

public class FaceAnimationView extends RelativeLayout {
    private static final String TAG= FaceAnimationView.class.getName();


    private ImageView maskedImage;
    private RelativeLayout roundBackground;
    private Canvas headerCanvas;
    private Bitmap result;
    private Bitmap mask;
    private Bitmap original;
    private Context mContext;

    public FaceAnimationView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public FaceAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public FaceAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Starts the background at zero scale and the image fully transparent, so nothing shows until
     * showAnimation runs.
     */
    private void init() {

        inflate(getContext(), R.layout.face_animation, this);

        roundBackground = (RelativeLayout) findViewById(R.id.fragment_face_animation_round_background);
        maskedImage = (ImageView) findViewById(R.id.fragment_face_animation_masked_image);

        // Initialise values
        roundBackground.setScaleX(0f);
        roundBackground.setScaleY(0f);
        maskedImage.setAlpha(0f);
    }


    protected void setMaskedImage() {
        setMaskedImage(300);
    }

    protected void setMaskedImage(int position) {
        Resources r = getResources();
        // Converts position from dp to pixels; the default 300 becomes 600 pixels at a display
        // density of 2.
        float yOffset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, position, r.getDisplayMetrics());

        mask = BitmapFactory.decodeResource(getResources(), R.drawable.facemask);
        // The output takes the mask's size, so any part of the photo outside the mask's bounds is
        // dropped.
        result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        headerCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the photo's pixels only where the mask is opaque, scaling their alpha by
        // the mask's alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // The photo is drawn first as the destination, shifted down by the offset, before the mask
        // is applied over it.
        headerCanvas.drawBitmap(original, 0, yOffset, null);
        headerCanvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);

        maskedImage.setImageBitmap(result);
    }


    public void setFaceImage(String pPhotoId) {
        // Drops the last four characters, so "face12.jpg" becomes the drawable name "face12"; an
        // id shorter than four characters throws.
        String resourceId = pPhotoId.substring(0, pPhotoId.length() - 4);
        int resID = getResources().getIdentifier(resourceId, "drawable", mContext.getPackageName());
        original = BitmapFactory.decodeResource(getResources(), resID);
        // Hides the image so a newly set face stays invisible until the fade-in.
        maskedImage.setAlpha(0f);
        setMaskedImage(0);

    }


    public void showAnimation() {
        ValueAnimator showHeaderImage = ValueAnimator.ofFloat(0f, 1f);
        showHeaderImage.setDuration(500);
        showHeaderImage.setInterpolator(new DecelerateInterpolator());

        showHeaderImage.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                roundBackground.setScaleY((Float) valueAnimator.getAnimatedValue());
                roundBackground.setScaleX((Float) valueAnimator.getAnimatedValue());
            }
        });

        ObjectAnimator showHeaderMask = ObjectAnimator.ofFloat(maskedImage, "alpha", 0f, 1f);
        showHeaderMask.setDuration(300);
        showHeaderMask.setInterpolator(new DecelerateInterpolator());

        AnimatorSet anim = new AnimatorSet();
        anim.play(showHeaderImage);
        // The 300 ms fade starts only after the 500 ms scale-up ends, 800 ms in all.
        anim.play(showHeaderMask).after(showHeaderImage);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setMaskedImage(0);
            }
        });
        anim.start();
    }
}
