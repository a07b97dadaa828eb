/*
 * Binds a list of Movement entries to RecyclerView rows inflated from item_movement. Each
 * ViewHolder looks up its four TextViews once, and onBindViewHolder fills them by position. A null
 * movement, type or location shows empty text, and a null list counts as zero rows.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import model.Movement;
import mx.com.elmemex.jal.misaldo.R;

/**
 * Rows of the movements dialog: date, type, station and amount of each movement. A null entry
 * (from an empty JSON string) gives an empty row.
 */
public final class MovementsAdapter extends RecyclerView.Adapter<MovementsAdapter.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Holds the caller's list itself, so later changes to it appear once the adapter is notified.
     */
    private final ArrayList<Movement> movements;

    public MovementsAdapter(Context context, ArrayList<Movement> movements) {
        this.inflater = LayoutInflater.from(context);
        this.movements = movements;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new ViewHolder(inflater.inflate(R.layout.item_movement, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Movement movement = movements.get(position);
        holder.date.setText(movement == null ? "" : movement.getDate());
        // Type and location show their toString text, and each is checked for null separately from
        // the movement.
        holder.type.setText(movement == null || movement.getType() == null ? "" : movement.getType().toString());
        holder.location.setText(movement == null || movement.getLocation() == null ? "" : movement.getLocation().toString());
        holder.amount.setText(movement == null ? "" : movement.getAmount());
    }

    @Override
    public int getItemCount() {
        return movements == null ? 0 : movements.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView type;
        final TextView location;
        final TextView amount;

        ViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.text_movement_date);
            type = view.findViewById(R.id.text_movement_type);
            location = view.findViewById(R.id.text_movement_location);
            amount = view.findViewById(R.id.text_movement_amount);
        }
    }
}
