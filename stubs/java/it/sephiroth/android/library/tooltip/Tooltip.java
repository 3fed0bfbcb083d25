// Stand-in for it.sephiroth.android.library.tooltip.Tooltip (not served here): a text bubble in
// a PopupWindow of the activity, placed by its anchor point and gravity, closed by a touch when
// the close policy says so or when its show time runs out. Arrow and overlay are not drawn.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {

    private Tooltip() {
    }

    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    public static final class ClosePolicy {
        public static final ClosePolicy TOUCH_ANYWHERE_CONSUME = new ClosePolicy().insidePolicy(true, true).outsidePolicy(true, true);
        public static final ClosePolicy TOUCH_NONE = new ClosePolicy();

        boolean closeOnInside;
        boolean consumeInside;
        boolean closeOnOutside;
        boolean consumeOutside;

        public ClosePolicy() {
        }

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            this.closeOnInside = close;
            this.consumeInside = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            this.closeOnOutside = close;
            this.consumeOutside = consume;
            return this;
        }
    }

    public static final class Builder {
        final int id;
        Point point;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = ClosePolicy.TOUCH_ANYWHERE_CONSUME;
        long showDuration;
        CharSequence text;
        int maxWidth = -1;
        int styleId;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(Point point, Gravity gravity) {
            this.point = new Point(point);
            this.gravity = gravity;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            this.closePolicy = policy;
            this.showDuration = milliseconds;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withArrow(boolean show) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder build() {
            if (point == null) {
                throw new IllegalArgumentException("missing anchor point");
            }
            return this;
        }
    }

    public interface TooltipView {
        void show();

        void hide();

        boolean isShown();

        int getTooltipId();
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipViewImpl(context, builder);
    }

    private static final class TooltipViewImpl implements TooltipView {
        private final Context context;
        private final Builder builder;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private PopupWindow popup;

        TooltipViewImpl(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        private static Activity activityOf(Context context) {
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }

        @Override
        public void show() {
            Activity activity = activityOf(context);
            if (activity == null || activity.isFinishing()) {
                Log.w("Tooltip", "A tooltip needs an activity to show in.");
                return;
            }
            TextView textView = new TextView(context, null, 0, builder.styleId);
            textView.setText(builder.text);
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
            }
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int w = textView.getMeasuredWidth();
            int h = textView.getMeasuredHeight();
            int x = builder.point.x;
            int y = builder.point.y;
            switch (builder.gravity) {
                case TOP:
                    x -= w / 2;
                    y -= h;
                    break;
                case BOTTOM:
                    x -= w / 2;
                    break;
                case LEFT:
                    x -= w;
                    y -= h / 2;
                    break;
                case RIGHT:
                    y -= h / 2;
                    break;
                default:
                    x -= w / 2;
                    y -= h / 2;
                    break;
            }
            popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setBackgroundDrawable(new ColorDrawable(0));
            final ClosePolicy policy = builder.closePolicy;
            popup.setOutsideTouchable(policy.closeOnOutside);
            popup.setFocusable(policy.consumeOutside);
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE;
                    if (outside ? policy.closeOnOutside : (policy.closeOnInside && event.getAction() == MotionEvent.ACTION_DOWN)) {
                        hide();
                        return outside ? policy.consumeOutside : policy.consumeInside;
                    }
                    return false;
                }
            });
            popup.showAtLocation(activity.getWindow().getDecorView(), android.view.Gravity.NO_GRAVITY, x, y);
            if (builder.showDuration > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hide();
                    }
                }, builder.showDuration);
            }
        }

        @Override
        public void hide() {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public boolean isShown() {
            return popup != null && popup.isShowing();
        }

        @Override
        public int getTooltipId() {
            return builder.id;
        }
    }
}
