/*
 * Fills a dashboard grid with one cell per entry of the titles array, each showing a title, an
 * optional subtitle and an icon. Texts come from string arrays read in the constructor. Icons come
 * from an IconLoader: its cache is checked first, and each miss is queued as an IconRequest before
 * the loader's worker thread is started. Rows are recycled through RowHolder objects kept in each
 * view's tag.
 */
package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class DashboardGridAdapter extends BaseAdapter {
	
    protected int rowLayoutRes;
    protected int thumbnailId;
    protected int titleId;
    protected int subtitleId;
    protected final LayoutInflater inflater;
    private final Context context;
    private final boolean showSubtitle;
    private int defaultColor;
    
    private String[] titles;
    private String[] subtitles;
    private TypedArray iconArray;
    private IconLoader iconLoader = null;
    private Bitmap placeholder = null;
    
    public DashboardGridAdapter(Context context) {
        this.context = context;		
        this.inflater = LayoutInflater.from(context);
        this.rowLayoutRes = R.layout.mivorio_dashboard_buttongrid_row;
        this.thumbnailId = R.id.dashboard_thumbnail;
        this.titleId =  R.id.dashboard_title;
        this.subtitleId =  R.id.dashboard_subtitle;
        this.showSubtitle = true;
        
        Resources res = context.getResources();
        if(res != null) {
        	this.titles = res.getStringArray(R.array.activity_000_titles);
        	this.subtitles = res.getStringArray(R.array.activity_000_subtitles);
			this.iconLoader = new IconLoader(new LruIconCache(context), context);
			// This fallback is kept when the secondary_color lookup throws NotFoundException,
			// which the empty catch swallows.
			int color = -16743231;
			try {
		        color = res.getColor(R.color.secondary_color);
			} catch(Resources.NotFoundException nfe) {
			}
			this.defaultColor = color;
        } else {
        	this.defaultColor = -16743231;
        }
    }
        
    /**
     * Recycles the adapter's TypedArray, if any, and has the icon loader recycle its array; a
     * recycled TypedArray cannot be read again.
     */
    public final void release() {
        if (iconArray != null) iconArray.recycle();
    	if(this.iconLoader != null) {
    		this.iconLoader.recycleArray();
    	}
    }
    
    /**
     * Has the icon loader reread its array from the given context's resources; it does nothing
     * without a context, resources or a loader.
     */
    public final void reload(Context context) {
    	if(context != null && this.iconLoader != null) {
    		final Resources res = context.getResources();
    		if(res != null) {
    			this.iconLoader.reloadArray(res);
    		}
		}
    }

    @Override
    public final int getCount() {
        // The cell count follows titles; getView indexes subtitles with the same positions, so
        // subtitles needs at least as many entries.
        return this.titles.length;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }
	
    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // A row is inflated only when there is no view to recycle; its child views are found
            // once and kept in a RowHolder tag.
            v = this.inflater.inflate(this.rowLayoutRes, parent, false);
            if (v != null) {
                RowHolder viewHolder = new RowHolder();                
                viewHolder.title = (TextView) v.findViewById(this.titleId);
                viewHolder.subtitle = (TextView) v.findViewById(this.subtitleId);
                viewHolder.thumbnail = (ImageView) v.findViewById(this.thumbnailId);

                v.setTag(viewHolder);
            }
        }
        if(v != null) {
            final RowHolder holder = (RowHolder) v.getTag();
            if(holder != null) {
            		if(holder.thumbnail != null) {
            			final DrawableImageTarget target = new DrawableImageTarget(holder.thumbnail, position);
            			// The thumbnail carries its position as a tag while its icon is not yet
            			// shown; a cache hit clears the tag below.
            			holder.thumbnail.setTag(Integer.valueOf(position));

            			IconLoader loader = this.iconLoader;
            			Drawable drawable;
            			// break lookup leaves this block holding the cached drawable; falling out
            			// of the block queues a request and sets drawable to null.
            			lookup: {
            				if(loader.cache.hasIcon(position)) {
            					drawable = loader.cache.getIcon(position);
            					if(drawable != null) {
            						break lookup;
            					}
            					IconCache cache = loader.cache;
            				}
            				// not cached: queue a request and make sure the loader thread runs
            				IconRequest request = new IconRequest(loader, (byte) 0);
            				request.iconId = position;
            				request.callback = target;
            				loader.pendingRequests.add(request);
            				// A Thread starts only once: a NEW worker is started, a TERMINATED one
            				// is replaced by a new thread on the same runnable, and a running one
            				// is left alone.
            				if(loader.workerThread.getState() == Thread.State.NEW) {
            					loader.workerThread.start();
            				} else if(loader.workerThread.getState() == Thread.State.TERMINATED) {
            					loader.workerThread = new Thread(loader.workerRunnable);
            					loader.workerThread.start();
            				}
            				drawable = null;
            			}

                		if(drawable != null) {
                			holder.thumbnail.setImageDrawable(drawable);
                            // make sure we don't load the drawable again
                			holder.thumbnail.setTag(null);
                		} else {
                			// Clears any image left from a recycled row when no cached icon is
                			// available.
                			holder.thumbnail.setImageBitmap(null);
                		}
            		}
            		
            		if(holder.subtitle != null) {
                    	String subtitle = this.subtitles[position];
                    	holder.subtitle.setText(subtitle);
                    	// showSubtitle is always true here, so only an empty subtitle string hides
                    	// the view.
                    	if(this.showSubtitle && !subtitle.equals("")) {
                    		holder.subtitle.setVisibility(View.VISIBLE);
                    	} else {
                    		holder.subtitle.setVisibility(View.GONE);
                    	}
            		}

            		if(holder.title != null) {
                    	holder.title.setText(this.titles[position]);
            		}
            }
        }
        return v;
    }
}
