/*
 * Binds a list of app entries to rows of R.layout.item_app. Each row gets its title from the entry
 * and its icon loaded with Glide, center-cropped and shown with the transition from
 * ImageTransitions. A tap on a row passes the entry's package name to the listener set with
 * setOnAppClickListener, if one is set.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.normetor.R;

import java.util.List;

import model.AdItem;
import transition.ImageTransitions;

/**
 * One row per app of the more-apps feed, with its icon and title. A tap hands on the app's
 * package name.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    private final Context context;
    /**
     * Kept as given. Every element must be an AdItem, since onBindViewHolder casts it; any other
     * type throws ClassCastException when its row binds.
     */
    private final List<Object> apps;
    /**
     * May stay null, and clicks are then ignored. It can be set after rows are bound, because the
     * click lambda reads the field at click time.
     */
    private OnAppClickListener onAppClickListener;

    public AppListAdapter(Context context, List<Object> apps) {
        this.context = context;
        this.apps = apps;
    }

    public void setOnAppClickListener(OnAppClickListener onAppClickListener) {
        this.onAppClickListener = onAppClickListener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // Final so the click lambda captures this row's entry rather than reading the list again
        // at click time.
        final AdItem app = (AdItem) apps.get(position);
        holder.title.setText(app.getTitle());
        Glide.with(context)
                .load(app.getIconUrl())
                .centerCrop()
                .transition(ImageTransitions.create())
                .into(holder.icon);
        // A holder recycled for another position gets a new listener here, so a tap reports the
        // entry last bound to that row.
        holder.itemView.setOnClickListener(view -> {
            if (onAppClickListener != null) {
                onAppClickListener.onAppClick(app.getPackageName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView title;

        AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgAppIcon);
            title = itemView.findViewById(R.id.txtAppTitle);
        }
    }

    public interface OnAppClickListener {
        void onAppClick(String appId);
    }
}
