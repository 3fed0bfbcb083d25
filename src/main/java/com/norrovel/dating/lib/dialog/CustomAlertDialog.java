/*
 * builder inflates the layout, hides every part and creates the Dialog. Each setter records a flag
 * and fills its view. show first calls setLayout, which turns the flags into visibility, and then
 * shows the dialog. Both the positive button and the theme single button share one click handler,
 * and every button runs its listener and then closes the dialog. Cancel and back-key behaviour can
 * be changed through the dialog's own listeners.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.method.LinkMovementMethod;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * Alert with an optional icon, title and message and up to two buttons. The constructor only keeps
 * the context, so it may run before an activity is attached; builder() makes the views and must
 * be called before any setter. A button click runs its listener and then closes the dialog.
 */
public class CustomAlertDialog {

    private Context context;
    private Dialog dialog;
    private ImageView img_icon;
    private TextView txt_title;
    private TextView txt_msg;
    private LinearLayout lnl_buttons;
    private Button btn_neg;
    private Button btn_pos;
    private View img_line;
    private Button btn_theme_single;

    /**
     * Only the setters set these flags and only setLayout reads them, so visibility is decided at
     * show time.
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;
    private boolean isThemeSingleButton = false;

    /**
     * Called with the dialog when back is pressed, instead of the usual cancel.
     */
    public interface OnPressBackListener {
        void onBack(Dialog dialog);
    }

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    public CustomAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_custom_alert_dialog, null);

        img_icon = (ImageView) view.findViewById(R.id.img_icon);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        lnl_buttons = (LinearLayout) view.findViewById(R.id.lnl_buttons);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        img_line = view.findViewById(R.id.img_line);
        btn_theme_single = (Button) view.findViewById(R.id.btn_theme_single);

        // Everything starts hidden, so a part that is never set does not appear.
        img_icon.setVisibility(View.GONE);
        txt_title.setVisibility(View.GONE);
        txt_msg.setVisibility(View.GONE);
        btn_neg.setVisibility(View.GONE);
        btn_pos.setVisibility(View.GONE);
        img_line.setVisibility(View.GONE);
        btn_theme_single.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.CustomAlertDialogStyle);
        dialog.setContentView(view);

        // The card takes 85% of the screen width.
        Window window = dialog.getWindow();
        if (window != null) {
            // On a screen 1080 px wide the card is 918 px wide.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public CustomAlertDialog setTitle(CharSequence title) {
        showTitle = true;
        txt_title.setText(title);
        return this;
    }

    public CustomAlertDialog setTitle(int titleId) {
        // The int overloads resolve a string resource through the context.
        return setTitle(context.getString(titleId));
    }

    public CustomAlertDialog setMsg(CharSequence msg) {
        showMsg = true;
        txt_msg.setText(msg);
        // A message with clickable spans needs link movement for its taps to arrive.
        if (msg instanceof Spanned) {
            txt_msg.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return this;
    }

    public CustomAlertDialog setMsg(int msgId) {
        // getString returns a plain String, so a message given by resource id never gets link
        // movement.
        return setMsg(context.getString(msgId));
    }

    public CustomAlertDialog setIcon(Drawable icon) {
        img_icon.setImageDrawable(icon);
        // A null icon hides the image view.
        img_icon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * With withTheme the icon is tinted in the theme colour.
     */
    public CustomAlertDialog setIconWithTheme(Drawable icon, boolean withTheme) {
        if (icon != null && withTheme) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables from the same resource.
            icon = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(icon, ContextCompat.getColor(context, R.color.custom_alert_theme));
        }
        return setIcon(icon);
    }

    public CustomAlertDialog setIconSize(int width, int height) {
        // The cast needs the icon's layout params to be LinearLayout.LayoutParams; width and
        // height are in pixels.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_icon.getLayoutParams();
        params.width = width;
        params.height = height;
        img_icon.setLayoutParams(params);
        return this;
    }

    /**
     * A dialog with only a positive button shows it as one wide button in the theme colour.
     */
    public CustomAlertDialog setIsThemeSingleButton(boolean isThemeSingleButton) {
        // This only matters in setLayout when a positive button is set and a negative one is not.
        this.isThemeSingleButton = isThemeSingleButton;
        return this;
    }

    public CustomAlertDialog setCancelable(boolean cancel) {
        // These dialog setters need builder to have run, since dialog is null before that.
        dialog.setCancelable(cancel);
        return this;
    }

    public CustomAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CustomAlertDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    public CustomAlertDialog setOnPressBackListener(final OnPressBackListener listener) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    // Keys other than back are not consumed and keep their default handling.
                    return false;
                }
                // The listener runs only on key up, so once per press. Returning true for both
                // down and up consumes back, so the dialog does not cancel itself and closes only
                // if the listener closes it.
                if (event.getAction() == KeyEvent.ACTION_UP && listener != null) {
                    listener.onBack(dialog);
                }
                return true;
            }
        });
        return this;
    }

    public CustomAlertDialog setPositiveButton(CharSequence text, final View.OnClickListener listener) {
        showPosBtn = true;
        btn_pos.setText(text);
        // Both buttons get the text, because setLayout decides later which of them is shown.
        btn_theme_single.setText(text);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // The dialog closes after the listener in every case, so a listener cannot keep it
                // open.
                dialog.dismiss();
            }
        };
        btn_pos.setOnClickListener(click);
        btn_theme_single.setOnClickListener(click);
        return this;
    }

    public CustomAlertDialog setPositiveButton(int textId, View.OnClickListener listener) {
        return setPositiveButton(context.getString(textId), listener);
    }

    public CustomAlertDialog setNegativeButton(CharSequence text, final View.OnClickListener listener) {
        showNegBtn = true;
        btn_neg.setText(text);
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // As with the positive button, the dialog closes after the listener runs.
                dialog.dismiss();
            }
        });
        return this;
    }

    public CustomAlertDialog setNegativeButton(int textId, View.OnClickListener listener) {
        return setNegativeButton(context.getString(textId), listener);
    }

    private void setLayout() {
        txt_title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        txt_msg.setVisibility(showMsg ? View.VISIBLE : View.GONE);

        // A theme single button is used only when there is a positive button and no negative one;
        // once a negative button is set, the theme flag is ignored.
        if (showPosBtn && !showNegBtn && isThemeSingleButton) {
            lnl_buttons.setVisibility(View.GONE);
            btn_theme_single.setVisibility(View.VISIBLE);
            return;
        }
        lnl_buttons.setVisibility(View.VISIBLE);
        btn_theme_single.setVisibility(View.GONE);
        btn_pos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
        btn_neg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
        // The divider line is shown only when both buttons are shown.
        img_line.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
    }

    public void show() {
        // Visibility is applied only here, so setters called after show take effect at the next
        // show.
        setLayout();
        dialog.show();
    }

    public void dismiss() {
        // dialog is null when builder was never called.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
