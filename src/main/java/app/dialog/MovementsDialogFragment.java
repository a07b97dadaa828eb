package app.dialog;

import a5.h2_2;

import adapter.MovementsAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.m_2;
import androidx.fragment.app.r_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import f6.h_2;
import f6.n_2;
import f6.u_2;

import h6.t_2;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import movement.Movement;

import mx.com.elmemex.jal.misaldo.R;

public final class MovementsDialogFragment extends m_2 implements View.OnClickListener {

    public RecyclerView recyclerView;
    public static final h_2 gson = new h_2();
    public ArrayList<Movement> movements;
    public MovementsAdapter adapter;


    @Override
    public View K(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        h2_2.h(inflater, "inflater");
        View root = inflater.inflate(R.layout.fragment_dialog_movements, container, false);
        AppCompatButton btnPositive = (AppCompatButton)root.findViewById(R.id.btn_dialog_positive);
        AppCompatButton btnNegative = (AppCompatButton)root.findViewById(R.id.btn_dialog_negative);
        this.recyclerView = (RecyclerView)root.findViewById(R.id.recycler_dialog);
        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
        Bundle arguments = this.t;
        ArrayList movementsInfo;
        movementsInfo = arguments == null ? null : arguments.getStringArrayList("movements");
        this.movements = new ArrayList();
        // Fails if the fragment was created without a "movements" string list in its arguments.
        h2_2.f(movementsInfo);

        Iterator iterator = movementsInfo.iterator();

        while(true) {
            if (!iterator.hasNext()) {
        
                r_2 activity = this.g();
                ArrayList<Movement> movementList = this.movements;
        
                this.adapter = new MovementsAdapter(activity, movementList);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.g());
                mLayoutManager.l1(1);
                RecyclerView layoutRecycler = this.recyclerView;
                if (layoutRecycler != null) {
                    layoutRecycler.setLayoutManager(mLayoutManager);
                }
        
                RecyclerView adapterRecycler = this.recyclerView;
                if (adapterRecycler != null) {
                    adapterRecycler.setAdapter(this.adapter);
                }
                return root;
            }

            String item = (String)iterator.next();
            ArrayList<Movement> currentMovements = this.movements;
        
            h_2 parser = gson;
            Class movementClass = Movement.class;
            Object object;
            if (item == null) {
                object = null;
            } else {
                StringReader stringReader = new StringReader(item);
                m6.a_2 jsonReader = new m6.a_2(stringReader);
                jsonReader.p = false;
                // Lenient mode is switched on only while this one value is read and reset in
                // finally, so malformed-but-lenient JSON is accepted for each item.
                jsonReader.p = true;
                boolean isEmpty = true;
                try {
                    jsonReader.g0();
                    isEmpty = false;
                    object = parser.b(new l6.a_2<>(Movement.class)).a(jsonReader);
                } catch (EOFException e) {
                    // An empty document parses to null; a truncated one is an error
                    if (!isEmpty) {
                        throw new u_2(e);
                    }
                    object = null;
                } catch (IllegalStateException e) {
                    throw new u_2(e);
                } catch (IOException e) {
                    throw new u_2(e);
                } catch (AssertionError e) {
                    String message = "AssertionError (GSON 2.8.5): " + e.getMessage();
                    throw new AssertionError(message, e);
                } finally {
                    jsonReader.p = false;
                }
                if (object != null) {
                    try {
                        // A non-null value must be followed by end of document; trailing content
                        // such as a second JSON value is rejected.
                        if (jsonReader.g0() != m6.b_2.END_DOCUMENT) {
                            throw new n_2("JSON document was not fully consumed.");
                        }
                    } catch (m6.d_2 e) {
                        throw new u_2(e);
                    } catch (IOException e) {
                        throw new n_2(e);
                    }
                }
            }
            // For a primitive type this maps to its wrapper class so cast works; for Movement it
            // leaves the class unchanged.
            Class wrapperClass = t_2.a.get(Movement.class);
            if (wrapperClass != null) {
                movementClass = wrapperClass;
            }
            Movement movement = (Movement) movementClass.cast(object);
            if (currentMovements != null) {
                // Null entries, from null or empty strings, are still added, so the adapter may
                // receive null movements.
                currentMovements.add(movement);
            }
        }

    }

    @Override
    public void U() {
        super.U();
        Dialog dialog = this.s0;
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        } else {
            // Both -1 values are MATCH_PARENT, making this dialog fill the screen.
            window.setLayout(-1, -1);
        }
    }

    @Override
    public void onClick(View v) {
        Integer idItem = v == null ? null : v.getId();
        if (idItem != null && idItem == R.id.btn_dialog_positive) {
            // The positive button dismisses first and then recreates the host activity so it
            // reloads its state; the negative button only dismisses.
            this.q0(false, false);
            Activity activity = this.g();
            if(activity != null) {
                activity.recreate();
            }
        } else if (idItem != null && idItem == R.id.btn_dialog_negative) {
            this.q0(false, false);
        }

    }

    @Override
    public void W(View view, Bundle savedInstanceState) {
        h2_2.h(view, "view");
    }
}
