/*
 * Holds an LRU cache of map bitmap descriptors in a ViewModel so it outlives configuration
 * changes; the getter builds the cache on first use, and callers may swap in another cache.
 */
package it.cae.droidmaps2.viewmodel;

import androidx.collection.LruCache;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class MainViewModel extends ViewModel {


    public MutableLiveData<LruCache<String, BitmapDescriptor>> mBitmapDescRetainedCache;

    public LiveData<LruCache<String, BitmapDescriptor>> getMBitmapDescRetainedCache() {
        if (mBitmapDescRetainedCache == null) {
            createBitmapDescRetainedCache();
        }
        return mBitmapDescRetainedCache;
    }

    private void createBitmapDescRetainedCache() {
        // The budget is the maximum heap in KiB divided by 16; with sizeOf fixed at 27, a 256 MiB
        // heap gives 16384 units, or 606 entries.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 16;
        LruCache mMemoryCache = new LruCache<String, BitmapDescriptor>(cacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDescriptor value) {
                // Every entry counts with the same fixed size.
                return 27;
            }
        };
        mBitmapDescRetainedCache = new MutableLiveData<>(mMemoryCache);
    }

    public void updateBitmapDescRetainedCache(LruCache<String, BitmapDescriptor> cache) {
        // The cache goes into a new LiveData, which later getter calls return.
        mBitmapDescRetainedCache = new MutableLiveData<>(cache);
    }
}
