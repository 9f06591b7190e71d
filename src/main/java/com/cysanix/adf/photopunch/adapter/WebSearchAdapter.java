/*
 * Shows web image search results as a list with two thumbnails per row. getCount turns the
 * inherited item count into a row count, rounding up. On first use, getView inflates a row, finds
 * its two slots through their generated id fields and caches them in a ViewHolder stored as the
 * row's tag. Slot 0 gets the item at position*2 and slot 1 gets the next item, or is hidden if
 * there is none. Every filled slot carries its Results as its tag and shares one click listener,
 * which broadcasts that result's full image URL through the application context.
 */
package com.cysanix.adf.photopunch.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.photopunch.googleimage.Results;
import com.cysanix.adf.photopunch.utils.ImageSize;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.ImageUtils;
import com.cysanix.adf.utils.LogU;
import com.skplanet.pics.android.PicsImageView;

import java.lang.ref.WeakReference;

public class WebSearchAdapter extends PhotoPunchBaseAdapter {
    protected static final String TAG = WebSearchAdapter.class.getSimpleName();
    /**
     * Number of results per row: getCount and the index math in getView depend on it, and it sizes
     * the ViewHolder arrays.
     */
    private static final int ONEPAGE_ITEMCOUNT = 2;
    /**
     * Created lazily by addOnClickListener and then shared by every slot, because the listener
     * reads its data from the clicked view's tag.
     */
    WebSearchOnClickListener mClickListener = null;

    public WebSearchAdapter(Activity context) {
        super(context);
    }

    @Override
    public int getCount() {
        // Division rounded up: 5 results give 5/2 = 2, the remainder 1 adds a row, so 3 rows, and
        // the last row holds one image.
        int size = super.getCount() / ONEPAGE_ITEMCOUNT;
        if (super.getCount() % ONEPAGE_ITEMCOUNT != 0) {
            size++;
        }
        return size;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LogU.d(TAG, "convertview creation");
            convertView = mInflater.inflate(R.layout.main_my_pattern, null);
            holder = new ViewHolder();
            for (int i = 0; i < ONEPAGE_ITEMCOUNT; i++) {
                try {
                    // slots are named image1, image2, ... in the layout
                    String id = "image" + (i + 1);
                    // Reads the static int constant named image1 or image2 from the generated id
                    // class, which is why getInt takes null. If a name is missing, the loop breaks
                    // and the remaining holder slots stay null.
                    int index = R.id.class.getField(id).getInt(null);
                    View oneLineView = convertView.findViewById(index);
                    holder.layout[i] = oneLineView.findViewById(R.id.layout);
                    holder.imageView[i] = (PicsImageView) holder.layout[i].findViewById(R.id.imageView);

                    // The featured marker in each slot is hidden once, when the row is inflated;
                    // recycled rows keep it hidden.
                    holder.layout[i].findViewById(R.id.featured).setVisibility(View.GONE);
                } catch (IllegalAccessException e) {
                    break;
                } catch (NoSuchFieldException e) {
                    break;
                }
            }
            convertView.setTag(holder);
            // Held weakly, so this tracking list by itself does not keep an inflated row from
            // being garbage collected.
            mRecycleList.add(new WeakReference<View>(convertView));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row position maps to two data indices; for example, position 2 reads items 4 and 5.
        int imgIndex1 = position * ONEPAGE_ITEMCOUNT;
        int imgIndex2 = imgIndex1 + 1;
        // For any position below getCount, index position*2 always exists, so slot 0 is filled
        // without a bounds check.
        Results data1 = (Results) mDataList.get(imgIndex1);
        // Resets a recycled slot to a white placeholder before the new request, so the previous
        // row's thumbnail is not shown while the new one loads.
        holder.imageView[0].setImageResource(R.color.white);
        holder.imageView[0].setBackgroundColor(0xFFFFFF);
        // Loads the small thumbnail URL, not the full image; the full URL is used only when the
        // slot is clicked.
        holder.imageView[0].sendImageRequest(true, data1.tbUrl, null,
                ImageUtils.SCALETYPE_CENTER_INSIDE, ImageSize.getMyImageWidth(), ImageSize.getMyImageHeight());
        // The listener reads this tag back to find which result was tapped.
        holder.layout[0].setTag(data1);
        addOnClickListener(holder.layout[0]);

        int datasize = 0;
        if (mDataList != null)
            datasize = mDataList.size();

        // Is false only for the last row when the total is odd; for example, 5 results at position
        // 2 give imgIndex2 5, which is not below 5.
        if (imgIndex2 < datasize) {
            Results data2 = (Results) mDataList.get(imgIndex2);
            holder.imageView[1].setImageResource(R.color.white);
            holder.imageView[1].setBackgroundColor(0xFFFFFF);
            holder.imageView[1].sendImageRequest(true, data2.tbUrl, null,
                    ImageUtils.SCALETYPE_CENTER_INSIDE, ImageSize.getMyImageWidth(), ImageSize.getMyImageHeight());
            holder.layout[1].setTag(data2);
            addOnClickListener(holder.layout[1]);
            // A recycled row may have had slot 1 hidden earlier, so it is made visible again
            // whenever there is data for it.
            holder.imageView[1].setVisibility(View.VISIBLE);
            holder.layout[1].setVisibility(View.VISIBLE);
        } else {
            // Clears the stale image and uses INVISIBLE rather than GONE, so the empty slot still
            // takes up its space and slot 0 keeps its place in the row.
            holder.imageView[1].setImageDrawable(null);
            holder.imageView[1].setVisibility(View.INVISIBLE);
            holder.layout[1].setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Caches each slot's container and image view, so the reflection and findViewById lookups run
     * only when a row is inflated.
     */
    static class ViewHolder {
        View[] layout = new View[ONEPAGE_ITEMCOUNT];
        PicsImageView[] imageView = new PicsImageView[ONEPAGE_ITEMCOUNT];
    }

    /**
     * Static, so it holds no reference to the adapter. It reads the Results from the clicked
     * view's tag and sends its unescapedUrl as an extra on a download broadcast.
     */
    static class WebSearchOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Results data = (Results) v.getTag();
            Intent intent = new Intent("com.cysanix.adf.photopunch.websearch.download");
            intent.putExtra("com.cysanix.adf.photopunch.websearch.download.uri", data.unescapedUrl);
            AppUtils.getApplicationContext().sendBroadcast(intent);
        }
    }

    /**
     * Builds the shared listener on the first call and reuses it for every later slot.
     */
    private void addOnClickListener(View v) {
        if (mClickListener == null) {
            mClickListener = new WebSearchOnClickListener();
        }
        v.setOnClickListener(mClickListener);
    }
}
