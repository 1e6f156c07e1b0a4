/*
 * Hosts a search screen for merged forms: the user types a keyword, presses the keyboard's search
 * action, and the request goes to FormManager.getMergeForms together with a searchType derived
 * from the constructor argument. Results do not come back through a return value. They arrive as
 * FormInfoEvent posts on the shared bus, which this dialog subscribes to between onCreate and
 * onDestroy. Only events whose type equals searchType fill the MultiFormAdapter, so other screens'
 * searches are ignored. searchType is saved in the instance state so a recreated dialog keeps
 * filtering on the same value.
 */
package com.snail.jj.block.oa.snail.ui.form;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.oa.snail.ui.form.adapter.MultiFormAdapter;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.FormInfoEvent;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.ToastUtil;
import com.squareup.otto.Subscribe;

public class MergeFormSearchDialog extends DialogFragment implements TextView.OnEditorActionListener {
    private EditText search_input;
    private TextView tv_cancel;
    private ListView lv_form_search;
    private TextView tv_empty;
    private ProgressBar progressBar;

    private MultiFormAdapter adapter;

    private int searchType;

    public MergeFormSearchDialog() {
    }

    /**
     * Maps the entry type to the search type sent to FormManager and matched against incoming
     * events: 1 becomes 4, 2 becomes 5, and any other value becomes 3.
     */
    public MergeFormSearchDialog(int type) {
        // maps the entry type to the search type sent to FormManager
        switch (type) {
            case 1:
                searchType = 4;
                break;
            case 2:
                searchType = 5;
                break;
            default:
                searchType = 3;
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework recreates fragments through the no-argument constructor, which leaves
        // searchType at 0, so the value saved in onSaveInstanceState is read back here.
        if (savedInstanceState != null) {
            searchType = savedInstanceState.getInt("searchType", searchType);
        }
        // Registration must happen before a search can post its result; it is paired with
        // unregister in onDestroy.
        BusProvider.getInstance().register(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_form_search, null, false);
        search_input = view.findViewById(R.id.search_input);
        // Only search type 4, which comes from entry type 1, swaps in the form-number hint; the
        // other types keep the layout's default hint.
        if (searchType == 4) {
            search_input.setHint(MyApplication.getInstance().getString(R.string.search_form_num));
        }
        search_input.setOnEditorActionListener(this);
        tv_cancel = (TextView) view.findViewById(R.id.cancel);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty_tip);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        lv_form_search = view.findViewById(R.id.lv_form_search);
        progressBar = view.findViewById(R.id.progress);
        adapter = new MultiFormAdapter(getContext());
        lv_form_search.setAdapter(adapter);
        // Focus and the soft keyboard are requested 400 ms after the view is built, so the input
        // field is already attached to the dialog window when they are applied.
        search_input.postDelayed(new Runnable() {
            @Override
            public void run() {
                search_input.requestFocus();
                InputMethodManager imm = (InputMethodManager) search_input.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(search_input, InputMethodManager.SHOW_FORCED);
            }
        }, 400);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before the dialog's content is set, which is why
        // it runs here before the view is attached; the width, height and gravity constants below
        // then replace the window's layout params.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(1);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = -1;
        params.height = -1;
        params.gravity = 55;
        window.setAttributes(params);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("searchType", searchType);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // An empty keyword or a missing network returns true, which consumes the action without
        // starting a search. After a search starts, false is returned, so the editor's default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = search_input.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                return true;
            }
            if (!NetUtil.isNetworkAvailable(getContext())) {
                ToastUtil.getInstance().showToastBottom(getContext(), R.string.network_error);
                return true;
            }
            progressBar.setVisibility(View.VISIBLE);
            InputMethodUtils.hide(search_input);
            // The call returns nothing; the result comes back later through searchResult, which
            // also hides the progress bar shown just above.
            FormManager.getInstance().getMergeForms(searchType, keyword);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void searchResult(FormInfoEvent event) {
        int type = event.type;
        if (searchType != type) {
            return;
        }
        // A null formInfo leaves the previous list in place, but the spinner is still hidden and
        // the empty tip is still set from the current count.
        if (event.formInfo != null) {
            adapter.setData(event.formInfo.getData());
        }
        progressBar.setVisibility(View.GONE);
        // The empty tip is shown exactly when the adapter ends up with zero rows, for example
        // after a search that matches nothing.
        if (adapter.getCount() > 0) {
            tv_empty.setVisibility(View.GONE);
        } else {
            tv_empty.setVisibility(View.VISIBLE);
        }
    }
}
