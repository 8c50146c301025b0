// Stand-in for the app's modified copy of PhotoView's PhotoViewAttacher: a small helper on an
// ImageView that sets its scale type, its initial position and reports taps on it.
package photoview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public enum PhotoInitPosition {
        Center
    }

    private final ImageView imageView;
    private OnViewTapListener tapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && tapListener != null) {
                    tapListener.onViewTap(v, event.getX(), event.getY());
                }
                return true;
            }
        });
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        tapListener = listener;
    }

    /** Sets the initial position of the image: Center shows it centred, unscaled. */
    public void setInitPosition(PhotoInitPosition position) {
        if (position == PhotoInitPosition.Center) {
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }
    }
}
