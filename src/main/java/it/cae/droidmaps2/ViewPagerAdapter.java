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
     * that page, and it is replaced whenever the page is created again. A page the pager restores
     * with a recreated activity is found by the tag it gives each page, "f" and the position.
     */
    private MapsFragment mapsFragment;
    private RecyclerViewFragment recyclerViewFragment;
    private final FragmentManager fragmentManager;

    public MapsFragment getMapsFragment(){
        if (mapsFragment == null)
            mapsFragment = (MapsFragment) fragmentManager.findFragmentByTag("f0");
        return mapsFragment;
    }
    public RecyclerViewFragment getRecyclerViewFragment(){
        if (recyclerViewFragment == null)
            recyclerViewFragment = (RecyclerViewFragment) fragmentManager.findFragmentByTag("f1");
        return recyclerViewFragment;
    }

    public ViewPagerAdapter(FragmentManager supportFragmentManager, Lifecycle lifecycle) {
        super(supportFragmentManager,lifecycle);
        fragmentManager = supportFragmentManager;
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
