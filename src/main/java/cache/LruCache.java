package cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that tracks recently used objects so that the least recently used object can be evicted
 * when the cache reaches its maximum size.
 *
 * @param <T> The type of the unique keys to use to get and put values into the cache.
 * @param <Y> The type of the values that will be stored in the cache.
 */
public class LruCache<T, Y> {
  public final Map<T, Entry<Y>> entries = new LinkedHashMap<>(100, 0.75f, true);
  public long maxSize;
  public long currentSize;

  /**
   * Constructor for LruCache.
   *
   * @param size The maximum size of the cache, the units must match the units of {@link
   *     #getSize(Object)}.
   */
  public LruCache(long size) {
    maxSize = size;
  }

  /**
   * Returns the size of a given value, defaults to one unit per item, and should be overridden to
   * return values in whatever units are appropriate for the values being stored.
   */
  public int getSize(@Nullable Y item) {
    return 1;
  }

  public synchronized @Nullable Y get(@NonNull T key) {
    final Entry<Y> entry = entries.get(key);
    return entry != null ? entry.value : null;
  }

  /**
   * Adds the given item to the cache with the given key and returns any previous entry for the
   * given key that may have already been in the cache.
   *
   * <p>If the size of the item is larger than the total cache size, the item will not be added to
   * the cache and instead {@link #onItemEvicted(Object, Object)} will be called synchronously with
   * the given key and item.
   *
   * @param key The key to add the item at.
   * @param item The item to add.
   */
  public synchronized @Nullable Y put(@NonNull T key, @Nullable Y item) {
    final int itemSize = getSize(item);
    if (itemSize >= maxSize) {
      onItemEvicted(key, item);
      return null;
    }

    if (item != null) {
      currentSize += itemSize;
    }
    @Nullable
    final Entry<Y> old = entries.put(key, item == null ? null : new Entry<>(item, itemSize));
    if (old != null) {
      currentSize -= old.size;

      if (!old.value.equals(item)) {
        onItemEvicted(key, old.value);
      }
    }
    trimToSize(maxSize);

    return old != null ? old.value : null;
  }

  /**
   * Removes the least recently used items from the cache until the current size is at most the
   * given size.
   *
   * @param size The size the cache should not exceed.
   */
  public synchronized void trimToSize(long size) {
    Map.Entry<T, Entry<Y>> last;
    while (currentSize > size) {
      final Iterator<Map.Entry<T, Entry<Y>>> cacheIterator = entries.entrySet().iterator();
      last = cacheIterator.next();
      final Entry<Y> toRemove = last.getValue();
      currentSize -= toRemove.size;
      final T key = last.getKey();
      cacheIterator.remove();
      onItemEvicted(key, toRemove.value);
    }
  }

  /**
   * A callback called whenever an item is evicted from the cache. Subclasses can override.
   *
   * @param key The key of the evicted item.
   * @param item The evicted item.
   */
  public void onItemEvicted(@NonNull T key, @Nullable Y item) {
    // optional override
  }

  public static final class Entry<Y> {
    public final Y value;
    public final int size;

    public Entry(Y value, int size) {
      this.value = value;
      this.size = size;
    }
  }
}
