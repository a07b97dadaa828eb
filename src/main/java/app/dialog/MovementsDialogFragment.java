/*
 * Shows a full-screen dialog that lists movements passed in as JSON strings under the "movements"
 * argument. onCreateView parses each string with Gson into a Movement, keeps the argument order,
 * and hands the list to a MovementsAdapter in a vertical RecyclerView. The positive button
 * dismisses the dialog and recreates the hosting activity; the negative button only dismisses.
 */
package app.dialog;

import adapter.MovementsAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import model.Movement;

import mx.com.elmemex.jal.misaldo.R;

public final class MovementsDialogFragment extends DialogFragment implements View.OnClickListener {

    public RecyclerView recyclerView;
    /**
     * Static, so every instance parses with the same Gson.
     */
    public static final Gson gson = new Gson();
    public ArrayList<Movement> movements;
    public MovementsAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View root = inflater.inflate(R.layout.fragment_dialog_movements, container, false);
        // These lookups are unchecked, so a missing button id throws on setOnClickListener.
        AppCompatButton btnPositive = root.findViewById(R.id.btn_dialog_positive);
        AppCompatButton btnNegative = root.findViewById(R.id.btn_dialog_negative);
        this.recyclerView = root.findViewById(R.id.recycler_dialog);
        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
        Bundle arguments = this.getArguments();
        ArrayList movementsInfo;
        // A missing bundle or a missing key both give null here.
        movementsInfo = arguments == null ? null : arguments.getStringArrayList("movements");
        this.movements = new ArrayList();
        // The "movements" argument is required; without it this throws before any parsing.
        Intrinsics.checkNotNull(movementsInfo);

        Iterator iterator = movementsInfo.iterator();

        // The loop exits only through the return, which runs once every string is parsed, so the
        // adapter always receives the complete list.
        while(true) {
            if (!iterator.hasNext()) {
        
                FragmentActivity activity = this.getActivity();
                ArrayList<Movement> movementList = this.movements;
        
                // The adapter gets the same list object that the loop filled.
                this.adapter = new MovementsAdapter(activity, movementList);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                RecyclerView layoutRecycler = this.recyclerView;
                // If the layout has no recycler_dialog, these calls are skipped and nothing is
                // listed, with no exception.
                if (layoutRecycler != null) {
                    layoutRecycler.setLayoutManager(layoutManager);
                }
        
                RecyclerView adapterRecycler = this.recyclerView;
                if (adapterRecycler != null) {
                    adapterRecycler.setAdapter(this.adapter);
                }
                return root;
            }

            // Each element is cast to String; malformed JSON makes Gson throw and aborts view
            // creation.
            String item = (String)iterator.next();
            ArrayList<Movement> currentMovements = this.movements;
        
            // Null or empty strings give a null movement.
            Movement movement = gson.fromJson(item, Movement.class);
            if (currentMovements != null) {
                currentMovements.add(movement);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        } else {
            // This dialog fills the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onClick(View v) {
        Integer idItem = v == null ? null : v.getId();
        if (idItem != null && idItem == R.id.btn_dialog_positive) {
            this.dismiss();
            // Recreating the activity after dismissing makes it run its creation path again.
            Activity activity = this.getActivity();
            if(activity != null) {
                activity.recreate();
            }
        } else if (idItem != null && idItem == R.id.btn_dialog_negative) {
            this.dismiss();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only checks that the view is non-null; no further setup happens here.
        Intrinsics.checkNotNullParameter(view, "view");
    }
}
