/*
 * Creates focusable Leanback ImageCardViews and fills them from AppArticleModel items with a
 * title, an optional subtitle and a Glide-loaded thumbnail. onCreateViewHolder loads the two
 * background colours and the fallback image into fields that onBindViewHolder and the card's
 * setSelected override read later, so a holder must be created before items are bound. Unbinding
 * drops the card's images.
 */
package com.evdaria.chromecastapps.atv;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.R;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evdaria.chromecastapps.Models.AppArticleModel;
import com.evdaria.chromecastapps.UILApplication;

/*
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an ImageCardView.
 */
public class CardPresenter extends Presenter {
    private static final String TAG = "CardPresenter";

    /**
     * Static, so every CardPresenter instance shares these colours; each call to
     * onCreateViewHolder overwrites them.
     */
    private static int sDefaultBackgroundColor;
    private static int sSelectedBackgroundColor;
    private Drawable mDefaultCardImage;

    /**
     * Paints both the card and its info_field strip from the Leanback layout, so the text area
     * matches the card.
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;
        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        AppArticleModel article = (AppArticleModel) item;
        // Center crop, a 10000 ms timeout, and mDefaultCardImage shown if the load fails.
        RequestOptions cardOptions = new RequestOptions()
            .centerCrop()
            .timeout(10000)
            .error(mDefaultCardImage);

        Log.d(TAG, "onBindViewHolder");
        // With an app title, it becomes the card title and the post title the subtitle; with a
        // null or empty one, the post title is the title and the subtitle line is hidden.
        if (article.getAppTitle() != null && !article.getAppTitle().equals("")) {
            cardView.setTitleText(article.getAppTitle());
            cardView.setContentText(article.getTitle());
            // A recycled card may come with the content line hidden by a post without app title.
            cardView.findViewById(R.id.content_text).setVisibility(View.VISIBLE);
        } else {
            cardView.setTitleText(article.getTitle());
            cardView.findViewById(R.id.content_text).setVisibility(View.GONE);
        }
        String imageUrl = article.getThumbnail().replace("http:", "https:");
        imageUrl = UILApplication.getImgCdn(viewHolder.view.getContext(), imageUrl, true);

        Log.d(TAG, "Loading image " + imageUrl);
        // Glide is bound to the card's context, so the request follows that context's lifecycle.
        Glide.with(viewHolder.view.getContext())
            .load(imageUrl)
            .apply(cardOptions)
            .into(cardView.getMainImageView());
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");

        sDefaultBackgroundColor = ContextCompat.getColor(parent.getContext(), com.evdaria.chromecastapps.R.color.defaultBrandColor);
        sSelectedBackgroundColor = ContextCompat.getColor(parent.getContext(), com.evdaria.chromecastapps.R.color.selected_background);
        mDefaultCardImage = ContextCompat.getDrawable(parent.getContext(), com.evdaria.chromecastapps.R.drawable.ic_cloud_error);

        ImageCardView cardView =
                new ImageCardView(parent.getContext()) {
                    // The focused card takes the selected colour, the others the default one.
                    @Override
                    public void setSelected(boolean selected) {
                        updateCardBackgroundColor(this, selected);
                        super.setSelected(selected);
                    }
                };

        // Both flags are set so D-pad navigation can focus the card and trigger the setSelected
        // colour change.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Starts unselected with the default colour, since setSelected has not been called yet.
        CardPresenter.updateCardBackgroundColor(cardView, false);
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Remove references to images so that the garbage collector can free up memory
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
