package internal;

import com.sonyericsson.util.PagedList;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the elements of a {@link PagedList} page by page, each page from its first element.
 *
 * @param <V> The element type.
 */
public class PagedListIterator<V> implements Iterator<V> {
    private final PagedList<V> mList;
    private int mPage;
    private int mIndex;

    /**
     * @param list The list to walk; it is read directly, not copied.
     */
    public PagedListIterator(PagedList<V> list) {
        mList = list;
    }

    @Override
    public boolean hasNext() {
        // Skips past the end of each page, and over empty pages, to the next element.
        while (mPage < mList.pageCount() && mIndex >= mList.sizeOfPage(mPage)) {
            mPage++;
            mIndex = 0;
        }
        // After the loop, mIndex points at an element of mPage, or mPage equals the page count.
        return mPage < mList.pageCount();
    }

    @Override
    public V next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // hasNext has already moved past page ends and empty pages; the index advances after the
        // read.
        return mList.get2(mPage, mIndex++);
    }
}
