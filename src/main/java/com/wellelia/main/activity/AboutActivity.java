package com.wellelia.main.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.BuildConfig;
import com.wellelia.main.R;
import com.wellelia.main.code.base.BaseActivity;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.objects.MenuItemElement;
import com.wellelia.main.code.utils.AppConfig;
import com.wellelia.main.code.utils.LFSmartUrlUtils;
import com.wellelia.main.code.utils.LangUtilities;
import com.wellelia.main.code.views.StrongRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AboutActivity extends BaseActivity {

    /**
     * Runs from onCreate after setContentView, because every lookup here needs the activity_about
     * layout to be inflated first.
     */
    private void setupViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // getSupportActionBar is nullable, so the up arrow and title are set only when it returns
        // a bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.about_app);
        }

        StrongRecyclerView recyclerView = findViewById(R.id.recyclerView);
        // The list does not scroll on its own inside its parent. hasFixedSize tells RecyclerView
        // that adapter changes never resize the view, so it can skip relayout.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        // Item animations, layout animations and, below, predictive animations are all switched
        // off, so rows appear in place.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);
        recyclerView.addItemDecoration(new SmartItemDecoration(ContextCompat.getDrawable(this, R.drawable.material_list_decorator)));

        // This anonymous subclass exists only to return false from
        // supportsPredictiveItemAnimations.
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });

        // The adapter keeps the array returned by AppConfig, and getItemCount turns a null array
        // into an empty list.
        recyclerView.setAdapter(new AboutItemAdapter(AppConfig.instance().getAboutResources()));

        TextView version = findViewById(R.id.version);
        TextView build = findViewById(R.id.build);
        TextView copyright = findViewById(R.id.copyright);

        // The date is built from a fixed timestamp literal rather than the current clock, so it is
        // the same on every launch.
        version.setText(getString(R.string.about_version, Helper.getAppVersion(), Helper.getDateByTimeStamp(1613749894967L)));
        build.setText(getString(R.string.about_build, Helper.getAppBuildVersion()));
        copyright.setText(AppConfig.instance().getCopyright().replace("\\\n", System.getProperty("line.separator")));
    }

    /**
     * Passes this activity to the inner adapter as a Context, because inside the adapter "this"
     * refers to the adapter.
     */
    private Context asContext() {
        return this;
    }

    /**
     * The adapter is a non-static inner class because it calls the activity's startActivity,
     * getDisposables and asContext directly.
     */
    private class AboutItemAdapter extends RecyclerView.Adapter<AboutItemViewHolder> {

        private final MenuItemElement[] elements;
        /**
         * Created lazily from the first parent's context and reused for every later row.
         */
        private LayoutInflater inflater;

        AboutItemAdapter(MenuItemElement[] elements) {
            this.elements = elements;
        }

        private MenuItemElement getElement(int position) {
            return elements[position];
        }

        /**
         * Declares throws Exception so it fits as the RxJava success consumer in the type 5
         * branch.
         */
        private void openUrl(String url) throws Exception {
            Helper.openChromeIntent(asContext(), url);
        }

        /**
         * The element is read at click time through getAdapterPosition, so a row that has moved
         * opens its current element. Any type without a case here does nothing.
         */
        private void onItemClick(AboutItemViewHolder holder, View view) {
            switch (getElement(holder.getAdapterPosition()).getType()) {
                case 0: {
                    // Type 0 builds a plain ACTION_VIEW intent, and the system picks the handler
                    // for the value's URI.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(getElement(holder.getAdapterPosition()).getValue()));
                    startActivity(browserIntent);
                    break;
                }

                case 1: {
                    Helper.openChromeIntent(asContext(), getElement(holder.getAdapterPosition()).getValue());
                    break;
                }

                // Type 3 tries the market scheme first. If no app handles it, startActivity throws
                // ActivityNotFoundException and the same id opens as an https store page instead,
                // for example value "123" ends in "dev?id=123".
                case 3: {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://dev?id=" + getElement(holder.getAdapterPosition()).getValue())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/dev?id=" + getElement(holder.getAdapterPosition()).getValue())));
                    }
                    break;
                }

                // Type 5 runs LFSmartUrlUtils.getUrl on the io scheduler and delivers the URL to
                // openUrl on the main thread. Errors go to FileLogManager.e, and the subscription
                // is stored in the activity's disposables.
                case 5: {
                    getDisposables().add(
                            LFSmartUrlUtils.getUrl(getElement(holder.getAdapterPosition()).getValue())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            this::openUrl, //Success
                                            FileLogManager::e //Fail
                                    )
                    );

                    break;
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull AboutItemViewHolder holder, int position) {
            holder.titleView.setText(getElement(position).getName());

            // When the current language is in BuildConfig.SUPPORTED_RTL_LANGUAGES, the arrow is
            // rotated 180 degrees around its X axis.
            if (Helper.stringContain(LangUtilities.getLang(), BuildConfig.SUPPORTED_RTL_LANGUAGES)) {
                holder.openArrowView.setRotationX(180f);
            }
        }

        @NonNull
        @Override
        public AboutItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }

            // viewType is the layout id returned by getItemViewType, so it is inflated directly.
            // attachToRoot is false because RecyclerView adds the view itself.
            return new AboutItemViewHolder(inflater.inflate(viewType, parent, false));
        }

        @Override
        public int getItemCount() {
            return elements == null ? 0 : elements.length;
        }

        @Override
        public void onViewAttachedToWindow(@NonNull AboutItemViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // The listener is set on attach and cleared on detach, so only rows on screen hold a
            // reference to the holder and the adapter.
            holder.rootView.setOnClickListener(view -> onItemClick(holder, view));
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull AboutItemViewHolder holder) {
            super.onViewDetachedFromWindow(holder);

            // Clears the listener only if one is set. A row that is attached again gets a fresh
            // listener from onViewAttachedToWindow.
            if (holder.rootView != null && holder.rootView.hasOnClickListeners()) {
                holder.rootView.setOnClickListener(null);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, and its id doubles as the view type that
            // onCreateViewHolder consumes.
            return R.layout.about_list_element;
        }
    }

    /**
     * Caches the row root, title and arrow views. The class is static, so it holds no reference to
     * the activity.
     */
    private static class AboutItemViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView;
        ImageView openArrowView;

        AboutItemViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.titleView = itemView.findViewById(R.id.title);
            this.openArrowView = itemView.findViewById(R.id.openArrow);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow finishes the activity, and super is still called afterwards to
        // supply the return value.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
