/*
 * Binds a list of activities to RecyclerView rows inflated from adapter_activity. Each row's
 * holder looks up its icon, title and date views once. onBindViewHolder fills those views from the
 * activity at that position and sets a click listener that starts EventDetailActivity with that
 * activity under the "activity" extra.
 */
package ifapp.com.br.ifapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ifapp.com.br.ifapp.R;
import ifapp.com.br.ifapp.activity.EventDetailActivity;
import ifapp.com.br.ifapp.model.Activity;

import java.util.List;

/**
 * Shows each activity's icon, title and date; a tap opens its detail screen.
 */
public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder> {
    private Context context;
    /**
     * Held as given, not copied; getItemCount reads its size on every call and each position
     * indexes it directly.
     */
    private List<Activity> activities;

    public ActivityAdapter(Context context, List<Activity> activities) {
        this.context = context;
        this.activities = activities;
    }

    @NonNull
    @Override
    public ActivityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent still
        // supplies the layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_activity, parent, false);
        return new ActivityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ActivityViewHolder holder, int position) {
        // The lambda below captures this activity, and each bind replaces the listener, so a
        // recycled row opens the activity it was last bound to.
        Activity activity = activities.get(position);
        holder.title.setText(activity.getTitle());
        holder.date.setText(activity.getFormattedDate());
        holder.icon.setImageResource(activity.getImageResource());
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, EventDetailActivity.class);
            // EventDetailActivity and the tests read the object back under this same key, so the
            // key must match on both sides.
            intent.putExtra("activity", activity);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    static class ActivityViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView date;

        ActivityViewHolder(View itemView) {
            super(itemView);
            // These ids must exist in adapter_activity, or findViewById returns null and the first
            // bind throws.
            icon = itemView.findViewById(R.id.imageActivityType);
            title = itemView.findViewById(R.id.textActivityTitle);
            date = itemView.findViewById(R.id.textActivityDate);
        }
    }
}
