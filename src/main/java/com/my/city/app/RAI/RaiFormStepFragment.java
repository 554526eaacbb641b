package com.my.city.app.RAI;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.utils.Functions;

/**
 * A step of a report whose category asks for more than the place and notes (an inspection, a
 * vehicle, a crime, an officer to commend, a form): a few text fields and Next. Next keeps the
 * values (save) and opens the next step with the same arguments.
 */
abstract class RaiFormStepFragment extends BaseFragment {
    protected EditText[] fields;

    /** The labels of the fields, in order. */
    protected abstract String[] labels();

    /** The step's title. */
    protected abstract String title();

    /** Keeps the values, in the order of labels(). */
    protected abstract void save(String[] values);

    /** The step after this one. */
    protected Fragment nextStep() {
        return new RaiLocation_Fr();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rai_form_step, container, false);
        ((TextView) view.findViewById(R.id.tv_formStepTitle)).setText(title());
        LinearLayout form = view.findViewById(R.id.ll_formStepFields);
        String[] labels = labels();
        fields = new EditText[labels.length];
        for (int i = 0; i < labels.length; i++) {
            fields[i] = new EditText(getActivity());
            fields[i].setHint(labels[i]);
            fields[i].setSingleLine(true);
            form.addView(fields[i]);
        }
        Button next = view.findViewById(R.id.btn_formStepNext);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
        return view;
    }

    private void onNext() {
        try {
            String[] values = new String[fields.length];
            for (int i = 0; i < fields.length; i++) {
                values[i] = fields[i].getText().toString().trim();
            }
            if (TextUtils.isEmpty(values[0])) {
                Functions.showToast(getActivity(), getString(R.string.form_step_required_rai, labels()[0]));
                return;
            }
            save(values);
            Fragment next = nextStep();
            Bundle args = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
            args.putString("from", "PAGE_FOR_SUBMIT_RAI");
            next.setArguments(args);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, next)
                    .addToBackStack(getClass().getName())
                    .commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
