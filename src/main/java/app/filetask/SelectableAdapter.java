package app.filetask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of choices with a check box each. A tap checks or unchecks the choice itself and tells
 * the listener how many are checked; restore takes back every change since the list was made.
 */
public class SelectableAdapter extends RecyclerView.Adapter<SelectableAdapter.ItemHolder> {

   public interface ItemClickListener {
      void onCheckedCountChanged(int count);
   }

   static class ItemHolder extends RecyclerView.ViewHolder {
      final CheckBox box;

      ItemHolder(CheckBox box) {
         super(box);
         this.box = box;
      }
   }

   protected final Context context;
   private final List<LogChooseFileTypeItem> items;
   private final boolean[] checkedStates;
   private final boolean[] savedStates;
   private final ItemClickListener listener;

   public SelectableAdapter(Context context, List<LogChooseFileTypeItem> items, ItemClickListener listener) {
      this.context = context;
      this.items = items;
      this.listener = listener;
      this.checkedStates = new boolean[items.size()];
      for (int i = 0; i < items.size(); i++) {
         this.checkedStates[i] = items.get(i).isChecked;
      }
      this.savedStates = this.checkedStates.clone();
   }

   public List<LogChooseFileTypeItem> getItems() {
      return this.items;
   }

   public boolean[] getCheckedStates() {
      return this.checkedStates;
   }

   public List<LogChooseFileTypeItem> getCheckedItems() {
      List<LogChooseFileTypeItem> checked = new ArrayList<LogChooseFileTypeItem>();
      for (int i = 0; i < this.items.size(); i++) {
         if (this.checkedStates[i]) {
            checked.add(this.items.get(i));
         }
      }
      return checked;
   }

   public void setAllChecked(boolean checked) {
      for (int i = 0; i < this.items.size(); i++) {
         this.setChecked(i, checked);
      }
   }

   private void setChecked(int position, boolean checked) {
      this.checkedStates[position] = checked;
      this.items.get(position).isChecked = checked;
   }

   // Takes back the changes: the choices are checked as when the list was made.
   public void restore() {
      for (int i = 0; i < this.items.size(); i++) {
         this.setChecked(i, this.savedStates[i]);
      }
      this.notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      CheckBox box = new CheckBox(this.context);
      box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      return new ItemHolder(box);
   }

   @Override
   public void onBindViewHolder(final ItemHolder holder, int position) {
      holder.box.setText(this.items.get(position).name);
      holder.box.setChecked(this.checkedStates[position]);
      holder.box.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            SelectableAdapter.this.setChecked(holder.getAdapterPosition(), holder.box.isChecked());
            if (SelectableAdapter.this.listener != null) {
               SelectableAdapter.this.listener.onCheckedCountChanged(SelectableAdapter.this.getCheckedItems().size());
            }
         }
      });
   }
}
