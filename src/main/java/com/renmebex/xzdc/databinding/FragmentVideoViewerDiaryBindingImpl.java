/*
 * Concrete binding for the diary list fragment that shares DiaryListViewModel with the activity
 * list. Its only binding sets the RecyclerView's adapter from the view model. No observable fields
 * are registered. A rebind happens only after setViewModel or invalidateAll, which set dirty bits
 * and request a pass that executeBindings performs.
 */
package com.renmebex.xzdc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.BR;
import com.renmebex.xzdc.adapters.DiaryListAdapter;
import com.renmebex.xzdc.viewmodels.DiaryListViewModel;

public class FragmentVideoViewerDiaryBindingImpl extends FragmentVideoViewerDiaryBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The divider, title and image are found by id into slots 2 to 4. The RecyclerView (slot
        // 1) and the root (slot 0) come from layout tags.
        sViewsWithIds.put(com.renmebex.xzdc.R.id.divider, 2);
        sViewsWithIds.put(com.renmebex.xzdc.R.id.diary_list_title, 3);
        sViewsWithIds.put(com.renmebex.xzdc.R.id.fab_diary, 4);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public FragmentVideoViewerDiaryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots, 0 through 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentVideoViewerDiaryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields, so onFieldChange never has anything to handle.
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (RecyclerView) bindings[1]
            , (View) bindings[2]
            , (ImageView) bindings[4]
            );
        this.diaryRecyclerView.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 falls inside mask 0x3, so a full invalidation resets the adapter.
                mDirtyFlags = 0x2L;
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel variable is accepted; any other id returns false.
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
            // Bit 0x1 also falls inside 0x3, so a new model replaces the adapter.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are snapshot and cleared under the lock, so later setter calls start a new
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DiaryListViewModel viewModel = mViewModel;
        DiaryListAdapter viewModelAdapter = null;

        // 0x3 is view model or full refresh; getAdapter is not observed, so its result is reread
        // only here.
        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    // read viewModel.getAdapter()
                    viewModelAdapter = viewModel.getAdapter();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // A null view model gives a null adapter, which clears the list.
            this.diaryRecyclerView.setAdapter(viewModelAdapter);
        }
    }
    /**
     * All bits are set until the constructor's invalidateAll replaces them with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
