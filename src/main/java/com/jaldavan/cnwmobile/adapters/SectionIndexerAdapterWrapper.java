/*
 * Wraps a header-aware list adapter and passes every section-index query straight to that same
 * adapter, so section lookups come from the wrapped data.
 */
package com.jaldavan.cnwmobile.adapters;

import android.content.Context;
import android.widget.SectionIndexer;

public class SectionIndexerAdapterWrapper extends AdapterWrapper implements SectionIndexer {
    public SectionIndexer _sectionIndexerDelegate;

    public SectionIndexerAdapterWrapper(Context context, ListHeadersAdapter delegate) {
        super(context, delegate);
        // The delegate must also implement SectionIndexer, otherwise this cast throws
        // ClassCastException and no wrapper is built.
        _sectionIndexerDelegate = (SectionIndexer) delegate;
    }

    @Override
    public int getPositionForSection(int section) {
        return _sectionIndexerDelegate.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return _sectionIndexerDelegate.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return _sectionIndexerDelegate.getSections();
    }
}
