/*
 * Concrete binding for the diary list activity. It maps the layout's views into fields and tracks
 * the view model's loading and noContents ObservableInt fields. On each executeBindings pass it
 * sets the RecyclerView's adapter, turns the two ints into the visibility of the spinner and the
 * empty-state text, and attaches the add-diary click listener. Setters and observable callbacks
 * only set bits in mDirtyFlags under a lock and request a rebind. executeBindings then snapshots
 * and clears those bits and updates only the views whose bits are set.
 */
package com.renmebex.xzdc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renmebex.xzdc.BR;
import com.renmebex.xzdc.adapters.DiaryListAdapter;
import com.renmebex.xzdc.generated.callback.OnClickListener;
import com.renmebex.xzdc.viewmodels.DiaryListViewModel;

public class ActivityDiaryListBindingImpl extends ActivityDiaryListBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.renmebex.xzdc.R.id.toolbar, 5);
        sViewsWithIds.put(com.renmebex.xzdc.R.id.toolbar_title, 6);
        sViewsWithIds.put(com.renmebex.xzdc.R.id.delete_diary, 7);
        sViewsWithIds.put(com.renmebex.xzdc.R.id.fragment_container, 8);
    }
    @NonNull
    private final RelativeLayout mboundView0;
    @Nullable
    private final View.OnClickListener mCallback1;

    public ActivityDiaryListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the total slot count, 0 through 8, matching the indices cast in the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityDiaryListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 local fields are registered: registration id 0 is viewModel.loading and id 1 is
        // viewModel.noContents, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (FloatingActionButton) bindings[7]
            , (RecyclerView) bindings[3]
            , (FloatingActionButton) bindings[1]
            , (FragmentContainerView) bindings[8]
            , (TextView) bindings[4]
            , (ContentLoadingProgressBar) bindings[2]
            , (Toolbar) bindings[5]
            , (TextView) bindings[6]
            );
        // The tags are cleared once the views have been mapped, so the tag markers don't stay on
        // the views.
        this.diaryRecyclerView.setTag(null);
        this.fabDiary.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.noContents.setTag(null);
        this.spinnerLoading.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x8 is set, yet every mask in executeBindings (0xe, 0xd, 0xc, 0x8)
                // includes it, so a full invalidation reruns every binding.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for any id other than BR.viewModel, so the caller can tell that this layout
     * has no such variable.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((DiaryListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable DiaryListViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 falls inside masks 0xe, 0xd and 0xc, so a new view model rereads noContents,
            // loading and the adapter.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The case numbers match the updateRegistration ids used in executeBindings; any other id
        // is reported as unhandled.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLoading((ObservableInt) object, fieldId);
            case 1 :
                return onChangeViewModelNoContents((ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelLoading(ObservableInt ViewModelLoading, int fieldId) {
        // Only a whole-object change counts. When it happens, it sets the bit that drives the
        // spinner's visibility.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNoContents(ObservableInt ViewModelNoContents, int fieldId) {
        // Sets bit 0x2, which falls only inside mask 0xe, so just the empty-state text is updated.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the flags in one locked step means that changes arriving during
            // this pass set fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelLoadingGet = 0;
        ObservableInt viewModelNoContents = null;
        DiaryListViewModel viewModel = mViewModel;
        int viewModelNoContentsGet = 0;
        DiaryListAdapter viewModelAdapter = null;
        ObservableInt viewModelLoading = null;

        // 0xe is noContents, view model or full refresh. For example, if only loading changed
        // (flags 0x1), this block is skipped, while 0x1 & 0xd is nonzero, so only the spinner
        // updates.
        if ((dirtyFlags & 0xeL) != 0) {



                if (viewModel != null) {
                    // read viewModel.noContents
                    viewModelNoContents = viewModel.noContents;
                }
                // Registration is updated even when the value is null, so a replaced or removed
                // observable stops reporting into this binding and the new one starts.
                updateRegistration(1, viewModelNoContents);


                if (viewModelNoContents != null) {
                    // read viewModel.noContents.get()
                    viewModelNoContentsGet = viewModelNoContents.get();
                }
        }
        // 0xd is loading, view model or full refresh.
        if ((dirtyFlags & 0xdL) != 0) {



                if (viewModel != null) {
                    // read viewModel.loading
                    viewModelLoading = viewModel.loading;
                }
                updateRegistration(0, viewModelLoading);


                if (viewModelLoading != null) {
                    // read viewModel.loading.get()
                    viewModelLoadingGet = viewModelLoading.get();
                }
        }
        // The adapter is not observable; it is reread only when the view model is replaced or
        // everything is invalidated, so a different result from getAdapter alone shows up only
        // after one of those.
        if ((dirtyFlags & 0xcL) != 0) {



                if (viewModel != null) {
                    // read viewModel.getAdapter()
                    viewModelAdapter = viewModel.getAdapter();
                }
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // With no view model this sets a null adapter, which clears the list.
            this.diaryRecyclerView.setAdapter(viewModelAdapter);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // The listener is attached only on a full invalidation, since mCallback1 never
            // changes.
            this.fabDiary.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // The int is passed straight to setVisibility, so the view model must hold View
            // visibility constants. With no view model the value stays 0, which is View.VISIBLE.
            this.noContents.setVisibility(viewModelNoContentsGet);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // Same as above: without a view model the spinner gets 0 and stays visible.
            this.spinnerLoading.setVisibility(viewModelLoadingGet);
        }
    }

    /**
     * The view model is read at click time, so a model set after binding still receives the click.
     * With no model the click does nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        DiaryListViewModel viewModel = mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.newDiaryButtonClick();
        }
    }
    /**
     * All bits are set until the constructor's invalidateAll replaces them with 0x8. The flag
     * mapping below lists each bit.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.loading
        flag 1 (0x2L): viewModel.noContents
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
