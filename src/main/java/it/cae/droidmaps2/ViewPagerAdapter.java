package it.cae.droidmaps2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Two pages: position 0 is the map, any other position is the list.
 */
public class ViewPagerAdapter  extends FragmentStateAdapter  {

    /**
     * Each field holds the last fragment created for its page. It is null until the pager creates
     * that page, and it is replaced whenever the page is created again.
     */
    private MapsFragment mapsFragment;
    private RecyclerViewFragment recyclerViewFragment;

    public MapsFragment getMapsFragment(){
        return mapsFragment;
    }
    public RecyclerViewFragment getRecyclerViewFragment(){
        return recyclerViewFragment;
    }

    public ViewPagerAdapter(FragmentManager supportFragmentManager, Lifecycle lifecycle) {
        super(supportFragmentManager,lifecycle);
    }

    @Override
    public Fragment createFragment(int position) {
        if(position==0)
            return mapsFragment = new MapsFragment();

        return recyclerViewFragment = new RecyclerViewFragment();
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
