/*
 * A Dialog whose public setters only store values and layer entries. onCreate, which Dialog runs
 * on the first show, builds the frame, inflates the type's layer into it, applies the stored
 * values and attaches a native ad. show() can skip the dialog entirely when a remembered
 * don't-ask-again answer exists, handing that answer to the listener instead. Both buttons go
 * through onClick, which may store that answer, dismisses the dialog, then calls the listener.
 * onStop frees the ad.
 */
package com.evdaria.chromecastapps;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import iart.com.mymediation.MyMNative;
import iart.com.mymediation.nativeads.NativeAdBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialog: a frame (title, content, native ad, "don't ask again", OK and dismiss) with one
 * content layer per type. The setters only record; the views are built when the dialog is first
 * shown, in the phone or the TV frame. OK and dismiss close the dialog and reach the listener.
 */
public class CustomDialogs extends Dialog implements View.OnClickListener {
    private static final String TAG = "CustomDialogs";

    /** Element kinds of setCustomLayerViewElement. */
    public static final int ELEMENT_TEXT = 1;
    public static final int ELEMENT_IMAGE = 2;

    /** Buttons a "don't ask again" answer can stand for. */
    public static final int BUTTON_OK = 1;
    public static final int BUTTON_DISMISS = 2;

    public interface CustomDialogsListener {
        void onOkBtnPressed();
        void onDismissBtnPressed();
    }

    /**
     * Chooses the content layer and the don't-ask-again key. A type missing from getLayerLayout
     * makes onCreate throw IllegalArgumentException.
     */
    private final int type;
    private final CustomDialogsListener listener;
    private CharSequence title = "";
    private String okText;
    private String dismissText;
    private boolean okVisible = true;
    private boolean dismissVisible = true;
    private boolean dontAskAgainEnabled = false;
    private int dontAskAgainButton;
    private boolean atvMode = false;
    private boolean attachAd = false;
    private String adPlacement = "dowload_dialog";
    private NativeAdBuilder nativeAd;
    /**
     * Each entry is {kind, viewId, value}, applied in the order added once the views exist.
     */
    private final List<Object[]> elements = new ArrayList<>();

    /**
     * type: 1 go to Play, 2 blocked country, 7 external link, 8 internet issue, 9 download issue,
     * 11 billing error, 13 already purchased, 21 QR to install.
     */
    public CustomDialogs(Context context, int type, CustomDialogsListener listener) {
        super(context, R.style.NoTitleDialog);
        this.type = type;
        this.listener = listener;
    }

    private static int getLayerLayout(int type) {
        switch (type) {
            case 1: return R.layout.dialog_goto_googleplay;
            case 2: return R.layout.dialog_locked_country_app;
            case 7: return R.layout.dialog_external_link;
            case 8: return R.layout.dialog_internet_issue;
            case 9: return R.layout.dialog_download_issue;
            case 11: return R.layout.dialog_billing_issue;
            case 13: return R.layout.dialog_billing_already_purchased;
            case 21: return R.layout.dialog_scan_qr;
            default: throw new IllegalArgumentException("Unknown dialog type " + type);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once per dialog object, so atvMode and every other setter must be set
        // before the first show; later calls no longer change the views.
        setContentView(atvMode ? R.layout.atv_dialog_frame : R.layout.dialog_frame);
        // The layer is attached inside the frame's content container, so the findViewById calls
        // below also find its view ids.
        getLayoutInflater().inflate(getLayerLayout(type), (ViewGroup) findViewById(R.id.dialog_content_linearlayout), true);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        for (Object[] element : elements) {
            View view = findViewById((Integer) element[1]);
            // A Bitmap value wins over the kind. Otherwise ELEMENT_TEXT sets text, and any other
            // kind is loaded by Glide as an image URL.
            if (element[2] instanceof Bitmap) {
                ((ImageView) view).setImageBitmap((Bitmap) element[2]);
            } else if ((Integer) element[0] == ELEMENT_TEXT) {
                ((TextView) view).setText((String) element[2]);
            } else {
                Glide.with(getContext()).load((String) element[2]).into((ImageView) view);
            }
        }
        TextView ok = findViewById(R.id.yes_goto);
        TextView dismiss = findViewById(R.id.close_dialog_btn);
        // A null text keeps the label written in the layout.
        if (okText != null) {
            ok.setText(okText);
        }
        if (dismissText != null) {
            dismiss.setText(dismissText);
        }
        ok.setVisibility(okVisible ? View.VISIBLE : View.GONE);
        // An empty dismiss text leaves no button to show.
        dismiss.setVisibility(dismissVisible && !"".equals(dismissText) ? View.VISIBLE : View.GONE);
        ok.setOnClickListener(this);
        dismiss.setOnClickListener(this);
        findViewById(R.id.ask_again_cb).setVisibility(dontAskAgainEnabled ? View.VISIBLE : View.GONE);
        if (attachAd) {
            // The ad may not be ready yet; with no ad or no ad view, ad_unit keeps its layout
            // visibility.
            nativeAd = MyMNative.getInstance((Application) getContext().getApplicationContext(), adPlacement, 2).getAd();
            if (nativeAd != null && nativeAd.getAdView() != null) {
                View adView = nativeAd.getAdView();
                // A view can have only one parent, and addView throws IllegalStateException for a
                // view still attached elsewhere, so it is detached first.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                ViewGroup adUnit = findViewById(R.id.ad_unit);
                adUnit.addView(adView);
                adUnit.setVisibility(View.VISIBLE);
            }
        }
        // D-pad focus goes to OK when OK is shown, otherwise to dismiss.
        if (atvMode) {
            (okVisible ? ok : dismiss).requestFocus();
        }
    }

    /**
     * With "don't ask again" remembered for this type, the remembered answer goes to the listener
     * and nothing is shown.
     */
    @Override
    public void show() {
        // Example: ticking the box on an earlier OK of type 9 stores dont_ask_again_9. The next
        // type-9 dialog with don't-ask-again enabled then calls onOkBtnPressed here without
        // showing. The flag does not record which button was pressed, so this dialog's
        // dontAskAgainButton decides.
        if (dontAskAgainEnabled && AsyncPreferences.getInstance(getContext()).getBoolean(getDontAskAgainKey(), false)) {
            if (dontAskAgainButton == BUTTON_OK) {
                listener.onOkBtnPressed();
            } else {
                listener.onDismissBtnPressed();
            }
            return;
        }
        super.show();
    }

    @Override
    public void onClick(View view) {
        // Any view other than OK counts as dismiss.
        int button = view.getId() == R.id.yes_goto ? BUTTON_OK : BUTTON_DISMISS;
        // The answer is saved only for the button named in setDontAskAgainEnabled and only while
        // the box is ticked. Pressing the other button saves nothing.
        if (dontAskAgainEnabled && button == dontAskAgainButton
                && ((CheckBox) findViewById(R.id.ask_again_cb)).isChecked()) {
            AsyncPreferences.getInstance(getContext()).putBoolean(getDontAskAgainKey(), true);
        }
        // The dialog is already dismissed when the listener runs.
        dismiss();
        if (button == BUTTON_OK) {
            listener.onOkBtnPressed();
        } else {
            listener.onDismissBtnPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The ad is released when the dialog stops and the field is cleared, so a second stop does
        // not destroy it again.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    private String getDontAskAgainKey() {
        // One key per type, shared by every dialog of that type.
        return "dont_ask_again_" + type;
    }

    /** Also receives setTitle(int), which Dialog resolves to the text. */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * Changes the OK label without touching its visibility, unlike setPositiveButton.
     */
    public void setBtnOkMessage(String text) {
        okText = text;
    }

    public void setPositiveButton(String text) {
        okText = text;
        okVisible = true;
    }

    public void setBtnOkEnabled() {
        okVisible = true;
    }

    public void setBtnOkGone() {
        okVisible = false;
    }

    /**
     * An empty string hides the dismiss button in onCreate, while null keeps the layout's label.
     */
    public void setDismissMessage(String text) {
        dismissText = text;
    }

    public void setDismissBtnGone() {
        dismissVisible = false;
    }

    /** kind ELEMENT_TEXT sets the view's text, ELEMENT_IMAGE loads the image URL into it. */
    public void setCustomLayerViewElement(int kind, int viewId, String value) {
        elements.add(new Object[]{kind, viewId, value});
    }

    /**
     * A Bitmap is shown directly, whatever kind is given.
     */
    public void setCustomLayerViewElement(int kind, int viewId, Bitmap value) {
        elements.add(new Object[]{kind, viewId, value});
    }

    /**
     * Shows the "don't ask again" box. When it is ticked and the given button (BUTTON_OK or
     * BUTTON_DISMISS) pressed, later dialogs of this type answer with that button at once.
     */
    public void setDontAskAgainEnabled(boolean enabled, int button) {
        dontAskAgainEnabled = enabled;
        dontAskAgainButton = button;
    }

    /** The TV frame, with D-pad focus on the first button. */
    public void setAtvDialogMode(boolean atv_mode) {
        atvMode = atv_mode;
    }

    /** A native ad of the placement (setAdPlacement) goes under the content when it is ready. */
    public void attachAd(boolean attach) {
        attachAd = attach;
    }

    public void setAdPlacement(String placement) {
        adPlacement = placement;
    }
}
