package com.skplanet.beanstalk.motion;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.skplanet.beanstalk.motion.MotionGridView.FixedViewInfo;

import java.util.ArrayList;

/**
 * ListAdapter used when a MotionGridView has header or footer views. This ListAdapter
 * wraps another one and also keeps track of the header and footer views and their
 * associated data objects.
 */
public class HeaderViewListAdapter implements WrapperListAdapter, Filterable {
    // The wrapped adapter may be null; every method checks for it.
    private ListAdapter wrappedAdapter; 
    
    /**
     * Cached result of isAllSelectable over headers and footers. removeHeader and removeFooter
     * recompute it, so any other change to these lists has to recompute it too.
     */
    boolean allFixedViewsSelectable;
    
    private boolean isWrappedFilterable = false;
    
    /**
     * These are the caller's lists, stored as given. removeHeader and removeFooter therefore
     * change the caller's lists as well.
     */
    ArrayList headers;
    ArrayList footers;

    public HeaderViewListAdapter(ArrayList headers,
                                 ArrayList footers,
                                 ListAdapter adapter)
    {
        wrappedAdapter = adapter;
        // False when adapter is null, so getFilter returns null in that case.
        isWrappedFilterable = adapter instanceof Filterable;

        this.headers = headers;
        
        this.footers = footers;
        
        allFixedViewsSelectable = isAllSelectable(headers) && isAllSelectable(footers);
    }

    /**
     * Null or empty lists count as all selectable.
     */
    private boolean isAllSelectable(ArrayList couples) {
        if (couples != null) {
            for(int i = 0; i < couples.size(); i++) {
                FixedViewInfo couple = (FixedViewInfo) couples.get(i);
                
                if(couple.isSelectable == false) {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * True if there is no wrapped adapter, or if all headers and footers are selectable
     * and all items of the wrapped adapter are enabled.
     */
    public boolean areAllItemsEnabled() {
        return wrappedAdapter == null || (allFixedViewsSelectable && wrappedAdapter.areAllItemsEnabled());
    }
    
    /**
     * @return Total count of headers, footers and wrapped adapter
     */
    public int getCount() {
        if (wrappedAdapter != null) {
            return getFootersCount() + getHeadersCount() + wrappedAdapter.getCount();
        } else {
            return getFootersCount() + getHeadersCount();
        }
    }

    public Filter getFilter() {
        if (isWrappedFilterable) {
            return ((Filterable)wrappedAdapter).getFilter();
        } else {
            return null;
        }
    }

    public int getFootersCount() {
        return (footers == null) ? 0 : footers.size();
    }
    
    public int getHeadersCount() {
        return (headers == null) ? 0 : headers.size();
    }

    /**
     * If position points to one of the headers or footers, returns the 'data' object
     * associated to this position. Else it behaves as defined in the wrapped adapter.
     * 
     * @param position Position of the item whose data we want within the adapter's 
     * data set.
     * @return Returns the adapter item data at the specified position.
     */
    public Object getItem(int position) {
        int headersCount = getHeadersCount();

        Object data = null;
        
        // Positions are laid out as headers, then wrapped items, then footers. For example, with 2
        // headers, 5 items and 1 footer, position 7 gives adjPosition 5, which is footer index 0.
        if ((wrappedAdapter != null) && (position >= headersCount)) {
            int adjPosition = position - headersCount;
            int wrappedAdapterCount = wrappedAdapter.getCount();
            
            // With no wrapped adapter, only header positions resolve, and any later position gives
            // null.
            if(adjPosition >= wrappedAdapterCount &&
                footers != null)
            {
                data = ((FixedViewInfo) footers.get(adjPosition - wrappedAdapterCount)).data;
            } else {
                data = wrappedAdapter.getItem(adjPosition);
            }
            
        } else if(position < headersCount && headers != null) {
            data = ((FixedViewInfo) headers.get(position)).data;
        }

        return data;
    }

    /**
     * If position points to one of the headers or footers, returns -1. 
     * Else it behaves as defined in the wrapped adapter
     * 
     * @param position Position of the item whose data we want within the adapter's 
     * data set.
     * @return Returns the adapter item id corresponding to a (non-header) position.
     */
    public long getItemId(int position) {
        int headersCount = getHeadersCount();
        // Both header and footer positions, and every position when there is no wrapped adapter,
        // get id -1.
        if (wrappedAdapter != null && position >= headersCount) {
            int adjPosition = position - headersCount;
            if (adjPosition < wrappedAdapter.getCount()) {
                return wrappedAdapter.getItemId(position - headersCount);
            }
        }
        return -1;
    }

    /**
     * Headers and footers have view type -2. 
     * Others behave as defined in the wrapped adapter
     * 
     * @param position Position of the item whose view type we want within the adapter's 
     * data set.
     * @return Returns the view type corresponding to a position.
     */
    public int getItemViewType(int position) {
        int headersCount = getHeadersCount();
        if (wrappedAdapter != null && position >= headersCount) {
            int adjPosition = position - headersCount;
            if (adjPosition < wrappedAdapter.getCount()) {
                return wrappedAdapter.getItemViewType(adjPosition);
            }
        }
        // The type AdapterView reserves for headers and footers; getViewTypeCount therefore does
        // not count it.
        return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
    }

    /**
     * If position points to one of the headers or footers, returns the 'view' object
     * associated to this position. Else it behaves as defined in the wrapped adapter
     *
     * @param position Position of the item whose data we want within the adapter's 
     * data set.
     * @param convertView The old view to reuse, if possible. Note: You should check 
     * that this view is non-null and of an appropriate type before using. If it is 
     * not possible to convert this view to display the correct data, this method can
     * create a new view.
     * @param parent The parent that this view will eventually be attached to
     * @return Returns the adapter item view corresponding to a position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // This only returns the fixed view. For headers and footers, convertView is never reused.
        int headersCount = getHeadersCount();
        if ((wrappedAdapter != null) && (position >= headersCount)) {
            int adjPosition = position - headersCount;
            int wrappedAdapterCount = wrappedAdapter.getCount();
            
            if (adjPosition < wrappedAdapterCount) {
                return wrappedAdapter.getView(adjPosition, convertView, parent);
                
            } else if(footers != null){ // footers exists
                return ((FixedViewInfo) footers.get(adjPosition - wrappedAdapterCount)).view;
            }
            
            
        } else if(position < headersCount) {
            return ((FixedViewInfo) headers.get(position)).view;
            
        } else if (footers != null) {
            return ((FixedViewInfo) footers.get(position - headersCount)).view;
        }
        return null;
    }

    /**
     * Returns 1 if there is no wrapped adapter.
     * Else it behaves as defined in the wrapped adapter
     *
     * @return Returns the number of types of Views that will be created 
     * by getView
     */
    public int getViewTypeCount() {
        if (wrappedAdapter != null) {
            return wrappedAdapter.getViewTypeCount();
        } else {
            // With no wrapped adapter, there is still one view type, so the count never drops to
            // zero.
            return 1;
        }
    }

    public ListAdapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    public boolean hasStableIds() {
        if (wrappedAdapter != null) {
            return wrappedAdapter.hasStableIds();
        }
        return false;
    }

    /**
     * HeaderViewListAdapter is empty if wrapped adapter is null or empty.
     */
    public boolean isEmpty() {
        return (wrappedAdapter == null || wrappedAdapter.isEmpty());
    }

    /**
     * If position points to one of the headers or footers, returns whether it is
     * selectable. Else it behaves as defined in the wrapped adapter
     * 
     * @param position Position (relative to headers + elements in wrapped adapter)
     * of the item in the adapter's data set whose enabled state we want.
     * @return Returns true if the item at the position is enabled, otherwise
     * false.
     */
    public boolean isEnabled(int position) {
        int headersCount = getHeadersCount();
        
        if ((wrappedAdapter != null) && (position >= headersCount)) {
            int adjPosition = position - headersCount;
            int wrappedAdapterCount = wrappedAdapter.getCount();
            
            if(adjPosition >= wrappedAdapterCount &&
                footers != null) 
            {    
                return ((FixedViewInfo) footers.get(adjPosition - wrappedAdapterCount)).isSelectable;
            } else {
                return wrappedAdapter.isEnabled(adjPosition);
            }
        } else if(position < headersCount && headers != null) {
            return ((FixedViewInfo) headers.get(position)).isSelectable;
        }
        
        // Positions that match nothing are reported as enabled.
        return true;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers attach only to the wrapped adapter. With none, changes to the header or footer
        // lists notify no one.
        if (wrappedAdapter != null) {
            wrappedAdapter.registerDataSetObserver(observer);    
        }  
    }

    public boolean removeFooter(View v) {
        // Views are matched by identity, and only the first match is removed. The footers list
        // must be non-null here.
        for(int i = 0; i < footers.size(); i++) {
            if(((FixedViewInfo) footers.get(i)).view == v) {
                footers.remove(i);
                allFixedViewsSelectable = isAllSelectable(headers) && isAllSelectable(footers);
                return true;
            }
        }
        
        return false;
    }
    
    public boolean removeHeader(View v) {
        // Views are matched by identity, and only the first match is removed. The headers list
        // must be non-null here.
        for(int i = 0; i < headers.size(); i++) {
            if(((FixedViewInfo) headers.get(i)).view == v) {
                headers.remove(i);
                allFixedViewsSelectable = isAllSelectable(headers) && isAllSelectable(footers);
                return true;
            }
        }
        
        return false;
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (wrappedAdapter != null) {
            wrappedAdapter.unregisterDataSetObserver(observer);
        }
    }
}
