/*
 * Row binding for one diary entry. On each binding pass it asks the view model for the diary and
 * the title at the current position, and writes the date and title text. It also routes card
 * clicks to viewModel.onItemClick with the position held at click time. No observable fields are
 * registered, so rows refresh only through setPosition, setViewModel or invalidateAll.
 */
package com.renmebex.xzdc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.renmebex.xzdc.BR;
import com.renmebex.xzdc.generated.callback.OnClickListener;
import com.renmebex.xzdc.models.Diary;
import com.renmebex.xzdc.viewmodels.DiaryListViewModel;

public class DiaryItemBindingImpl extends DiaryItemBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the checkbox is looked up by id, into slot 3. The card (slot 0), the title (1) and
        // the date (2) come from layout tags.
        sViewsWithIds.put(com.renmebex.xzdc.R.id.delete_check, 3);
    }
    @Nullable
    private final View.OnClickListener mCallback2;

    public DiaryItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots, 0 through 3, matching the indices cast below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DiaryItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields: nothing is observed, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (AppCompatCheckBox) bindings[3]
            , (CardView) bindings[0]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.diaryCard.setTag(null);
        this.diaryDate.setTag(null);
        this.diaryTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is included in mask 0x7, so a full invalidation also recomputes both
                // texts.
                mDirtyFlags = 0x4L;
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
        // Both row variables are accepted; any other id returns false.
        if (BR.position == variableId) {
            setPosition((Integer) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((DiaryListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPosition(@Nullable Integer Position) {
        this.mPosition = Position;
        synchronized(this) {
            // Bit 0x1 falls inside 0x7, so a new position rereads both the diary and the title.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.position);
        super.requestRebind();
    }
    public void setViewModel(@Nullable DiaryListViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Integer position = mPosition;
        DiaryListViewModel viewModel = mViewModel;
        String viewModelDiaryTitleGet = null;
        String viewModelGetDiaryDiaryDate = null;
        Diary viewModelGetDiary = null;

        // 0x7 covers position, view model and full refresh, and both texts are recomputed
        // together. For example, setPosition(5) sets 0x1, and the pass calls getDiary(5) and
        // getDiaryTitle(5).
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.getDiary(position)
                    viewModelGetDiary = viewModel.getDiary(position);
                }


                // The date comes from the diary object, while the title comes from a separate view
                // model call, so the two can be sourced differently.
                if (viewModelGetDiary != null) {
                    // read viewModel.getDiary(position).diary_date
                    viewModelGetDiaryDiaryDate = viewModelGetDiary.getDiary_date();
                }
                if (viewModel != null) {
                    // read viewModel.getDiaryTitle(position)
                    viewModelDiaryTitleGet = viewModel.getDiaryTitle(position);
                }
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // Attached only on a full invalidation; the listener itself reads the current position
            // when clicked.
            this.diaryCard.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Both texts stay null when no view model is set.
            TextViewBindingAdapter.setText(this.diaryDate, viewModelGetDiaryDiaryDate);
            TextViewBindingAdapter.setText(this.diaryTitle, viewModelDiaryTitleGet);
        }
    }

    /**
     * mPosition is read at click time, so a recycled row reports the position it is bound to now.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // position
        Integer position = mPosition;
        // viewModel
        DiaryListViewModel viewModel = mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.onItemClick(position);
        }
    }
    /**
     * All bits are set until the constructor's invalidateAll replaces them with 0x4.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): position
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
