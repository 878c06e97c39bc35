/*
 * Shows a mixed List<Object> handed over by setItems. getItemViewType picks the layout by class. A
 * post row binds its title, new and editor's-choice badges, thumbnail and click. An ad row takes
 * or reuses a NativeAdBuilder held per slot object. The owner must call destroy when done, to
 * release every ad obtained.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.evdaria.chromecastapps.DB.AppArticle;
import com.evdaria.chromecastapps.Models.AppArticleModel;

import iart.com.mymediation.MyMNative;
import iart.com.mymediation.nativeads.NativeAdBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the post list: an AppArticle is a post card, a NativeAdElem is an ad slot filled with a
 * MyMNative ad view.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_POST = 0;
    private static final int TYPE_AD = 1;

    public interface ItemClickListener {
        void onItemClick(AppArticle article);
    }

    private final Activity activity;
    private final ItemClickListener listener;
    /**
     * setItems keeps the caller's list itself, without copying it.
     */
    private List<Object> items = new ArrayList<>();
    // One ad per slot, so a slot scrolled out and back keeps its ad.
    private final Map<Object, NativeAdBuilder> ads = new HashMap<>();

    public RecyclerViewAdapter(Activity activity, ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setItems(List<Object> items) {
        this.items = items;
        // Rebinds every row, so ads already in the map are attached again, not fetched again.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a NativeAdElem is treated as a post and later cast to AppArticle.
        // The list may therefore hold only these two types.
        return items.get(position) instanceof NativeAdElem ? TYPE_AD : TYPE_POST;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_AD ? R.layout.native_ad_recyclerview_item_container : R.layout.screen_posts_item;
        // ViewHolder is abstract, so an empty anonymous subclass wraps the row; views are looked
        // up on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof NativeAdElem) {
            bindAd((ViewGroup) holder.itemView, item);
            return;
        }
        final AppArticle article = (AppArticle) item;
        View v = holder.itemView;
        // Falls back to the post title when appTitle is null or "".
        String title = article.appTitle == null || article.appTitle.equals("") ? article.title : article.appTitle;
        ((TextView) v.findViewById(R.id.art_title)).setText(title);
        // isNew is a boxed Boolean; a null value hides the tag.
        v.findViewById(R.id.newitem_tag).setVisibility(Boolean.TRUE.equals(article.isNew) ? View.VISIBLE : View.GONE);
        // An AppArticleModel is built only so it can be passed to isEditorChoicedById.
        boolean editor_choice = ((UILApplication) activity.getApplication()).isEditorChoicedById(new AppArticleModel(article));
        v.findViewById(R.id.editor_choice_item_badge).setVisibility(editor_choice ? View.VISIBLE : View.GONE);
        ImageView art_image = v.findViewById(R.id.art_image);
        // A new load into the same ImageView cancels the one a recycled row started before.
        Glide.with(activity)
                .load(UILApplication.getImgResizedUrl(activity, article.thumbnail))
                .transition(DrawableTransitionOptions.withCrossFade())
                .timeout(10000)
                .into(art_image);
        // The listener is set again on each bind, so a recycled row opens the article it shows
        // now.
        v.findViewById(R.id.item_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(article);
            }
        });
    }

    private void bindAd(ViewGroup container, Object slot) {
        NativeAdBuilder ad = ads.get(slot);
        if (ad == null) {
            // Same placement and type as the feed pre-cache started by OnBoardingNew.
            boolean expanded = activity.getString(R.string.feed_ads_expanded).equals("true");
            ad = MyMNative.getInstance(activity.getApplication(),
                    expanded ? "FEED_NATIVE_EXPANDED_WITH_ADMOBBANNER" : "native_feed", expanded ? 2 : 1).getAd();
            // Nothing is stored when no ad is available, so the next bind of this slot tries
            // again, and meanwhile the slot is empty.
            if (ad == null) {
                container.removeAllViews();
                return;
            }
            ads.put(slot, ad);
        }
        View ad_view = ad.getAdView();
        // The view is already in this container, so there is nothing to do.
        if (ad_view == null || ad_view.getParent() == container) {
            return;
        }
        // Removes the earlier ad of a recycled row, or a leftover from another slot.
        container.removeAllViews();
        // The ad view may still sit in the row that showed this slot before recycling.
        if (ad_view.getParent() != null) {
            ((ViewGroup) ad_view.getParent()).removeView(ad_view);
        }
        container.addView(ad_view);
    }

    /**
     * Releases every ad this adapter obtained and empties the map.
     */
    public void destroy() {
        for (NativeAdBuilder ad : ads.values()) {
            ad.destroy();
        }
        ads.clear();
    }
}
