/*
 * Builds and shows a ranked list of in-house app promotions whose target apps are not yet
 * installed. loadAds seeds the list from the six bundled apps, then either starts five remote
 * config fetches or parses an empty config at once. onConfigValue collects the five values and,
 * when all are present, calls parseConfig, which re-ranks entries, adds remote-only ones, sorts
 * the list and requests their images. onImageSaved counts those images down, and markLoaded then
 * sets the loaded flag. The list, page count, cursor and flag are static, so every instance and
 * the static helpers share them; showPager and openPager launch ViewPagerActivity at the cursor
 * and advance it.
 */
package com.dalnovel.flashlight.myads;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.MainActivity;
import com.dalnovel.flashlight.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MyAdsManager
{


    /**
     * Upper bound on pages shown. The "pages" config value replaces it, and parseConfig and each
     * pager launch cut it down to the list size.
     */
    public static int pageCount = 5;
    public static int visiblePages = 5;
    public static int adLimit = 20;
    /**
     * Shared by every instance and the static helpers; null until loadAds runs.
     */
    public static List<AdItem> adList;
    MainActivity activity;
    /**
     * Set true only by markLoaded, and read through isLoaded.
     */
    public static boolean loaded = false;
    /**
     * Index of the page the pager opens next. It moves forward by one after each launch and wraps
     * at pageCount.
     */
    public static int currentPage = 0;
    private static final String TAG = MyAdsManager.class.getSimpleName();
    CountDownTimer pageTimer;
    CountDownTimer reloadTimer;

    /**
     * colorImages, iconImages and colorNames are parallel arrays: index i of each describes the
     * same app, and loadAds reads all three at the same i.
     */
    public static int[] colorImages = {R.drawable.myads_colorflashlight, R.drawable.myads_colorstrobeflashlight, R.drawable.myads_colorfuldiscolights2, R.drawable.myads_colorlightsshake, R.drawable.myads_colorlightslisten, R.drawable.myads_colorlightsflashing};
    public static int[] iconImages = {R.drawable.myads_ic_colorflashlight, R.drawable.myads_ic_colorstrobeflashlight, R.drawable.myads_ic_colorfuldiscolights2, R.drawable.myads_ic_colorlightsshake, R.drawable.myads_ic_colorlightslisten, R.drawable.myads_ic_colorlightsflashing};

    public static String[] colorNames = {"colorflashlight","colorstrobeflashlight","colorfuldiscolights2","colorlightsshake","colorlightslisten","colorlightsflashing"};



    /**
     * Remote config keys. onConfigValue matches incoming keys against these, and imageFileKey tags
     * image fetches so onImageSaved can recognise them.
     */
    public String priorityKey = "priorities";
    public String pagesKey = "pages";
    public String adsKey = "ads";
    public String timeDefaultKey = "time_default";
    public String timeMyadsKey = "time_myads";
    public String imageFileKey = "image_file";

    /**
     * Last value received for each config key. Null means not yet received, and parsing starts
     * only once none is null.
     */
    String priorityValue = null;
    String pagesValue = null;
    String adsValue = null;
    String timeDefaultValue = null;
    String timeMyadsValue = null;

    /**
     * Images requested but not yet saved; loading is marked complete when this count returns to
     * zero.
     */
    int pendingImages = 0;


    public MyAdsManager(MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Removes each entry whose app "com.dalnovel." + suffix is installed. Iterator.remove lets the
     * list shrink while it is being walked. Throws if adList is null.
     */
    public static void removeInstalledAds(Context context)
    {
        Iterator<AdItem> it = adList.iterator();
        while (it.hasNext())
        {
            String packageSuffix = it.next().getPackageSuffix();
            String packageName = "com.dalnovel." + packageSuffix;
            if (AppUtils.isAppInstalled(context, packageName))
            {
                it.remove();
            }
        }
    }


    /**
     * Static launch path for callers that have only a Context. It prunes installed apps, clamps
     * pageCount to what is left, opens the pager at currentPage and advances the cursor. It
     * returns at once when pageCount is 0, and it prints and swallows exceptions.
     */
    public static void showPager(Context ctx)
    {
        try
        {
            if (pageCount == 0)
                return;

            removeInstalledAds(ctx);
            pageCount = Math.min(pageCount, adList.size());

            Intent intent = new Intent(ctx, ViewPagerActivity.class);
            intent.putExtra("PAGE", currentPage);
            ctx.startActivity(intent);
            currentPage = (currentPage + 1) % pageCount;
        } catch (Exception e)
        {
            System.out.println("EXCEPCION: " + e);
        }
    }

    /**
     * Returns the icon of the entry at the cursor, or -1 when there is no list or it is empty. The
     * cursor is wrapped into range and written back: with 3 ads and currentPage 4, it becomes 1
     * and the second entry's icon is returned.
     */
    public static int currentIconRes()
    {
        try
        {

            if (adList == null || adList.size() == 0)
                return -1;

            currentPage = currentPage % adList.size();

            return adList.get(currentPage).getIconRes();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Rebuilds the list from scratch and resets the cursor. Each bundled app that is not installed
     * becomes an entry ranked by its position, so colorNames[0] gets 1.0 and colorNames[2] gets
     * 3.0.
     */
    public void loadAds()
    {
        try
        {
            if (adList != null)
                adList.clear();

            adList = new ArrayList<>();
            currentPage = 0;

            for (int i = 0; i < colorNames.length; i++)
            {
                String originPackageName = "com.dalnovel." + colorNames[i];
                if (!AppUtils.isAppInstalled(activity, originPackageName)) //If the app is NO installed
                {
                    AdItem adItem = new AdItem(colorNames[i], i + 1.0, colorImages[i], iconImages[i]);
                    adList.add(adItem);
                }
            }

            // Online, the five fetches are started and parsing waits until onConfigValue holds all
            // five values. Offline, parseConfig runs now with no ranking, so only the bundled
            // entries are sorted and paged.
            if (AppUtils.isNetworkAvailable(activity))
            {
                activity.getConfigFetcher().fetchConfig(priorityKey, false);
                activity.getConfigFetcher().fetchConfig(pagesKey, false);
                activity.getConfigFetcher().fetchConfig(adsKey, false);
                activity.getConfigFetcher().fetchConfig(timeDefaultKey, false);
                activity.getConfigFetcher().fetchConfig(timeMyadsKey, false);
            } else
            {
                parseConfig("", "", "");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the pager on the entry whose suffix equals target if it is among the first pageCount
     * entries; otherwise it opens on the current cursor. It then advances the cursor and shows the
     * next entry's icon. Example: with entries a, b, c, pageCount 3 and target "b", page 1 opens
     * and c's icon is set. Any exception, including the modulo when no entries remain, clears the
     * list, cancels the timers and reports failure to the activity.
     */
    public void openPager(String target)
    {
        try
        {
            if (pageCount == 0)
                return;

            //Metodo para eliminar los anuncios instalados de la lista de anuncios
            removeInstalled();

            pageCount = Math.min(pageCount, adList.size());


            Intent intent = new Intent(activity, ViewPagerActivity.class);

            int i;
            for (i = 0; i < pageCount; i++)
            {
                if (adList.get(i).getPackageSuffix().equals(target))
                {
                    break;
                }
            }

            // i equals pageCount only when the loop ran to its end without a match.
            if (i != pageCount)
            {
                currentPage = i;
            }


            intent.putExtra("PAGE", currentPage);
            activity.startActivity(intent);
            currentPage = (currentPage + 1) % pageCount;

            activity.setMyAdsIcon(adList.get(currentPage).getIconRes());
        } catch (Exception e)
        {
            reset();
            activity.onMyAdsFailed();
        }
    }

    /**
     * Handles an image saved for list position index, the same index that was passed to
     * fetchImage. Other keys are ignored. When the last pending image arrives, markLoaded runs.
     */
    public void onImageSaved(final String key, final File file, final int index)
    {
        try
        {
            if (key.equals(imageFileKey))
            {

                if (adList != null && adList.get(index) != null)
                    adList.get(index).setImageFile(file);

                pendingImages--;
                if (pendingImages == 0)
                {
                    markLoaded();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * ranking is a comma-separated list of suffixes, and a name's position gives its rank, so "x,
     * y" ranks x as 1.0 and y as 2.0. A ranked name already in the list only gets its rank
     * updated. A name not in the list is added only if ads also names it and its app is not
     * installed. The pages argument is not read here.
     */
    public void parseConfig(String ads, String pages, String ranking)
    {
        try
        {
            if (!"".equals(ranking))
            {
                String[] names = ranking.split(",");
                for (int i = 0; i < names.length; i++)
                {
                    // Because of the short-circuit &&, containsName is evaluated only when
                    // setPriority found no entry.
                    if (!setPriority(names[i].trim(), (double) (i + 1)) && containsName(names[i].trim(), ads))
                    {
                        if (!AppUtils.isAppInstalled(activity, "com.dalnovel." + names[i].trim()))
                        {
                            adList.add(new AdItem(names[i].trim(), i + 1.0, false));
                        }
                    }
                }
            }

            // The order comes from AdItem's own comparison.
            Collections.sort(adList);

            for (int i = 0; i < adList.size(); i++)
            {
                Log.d(TAG, adList.get(i).getPackageSuffix() + " --> " + adList.get(i).getRank());
            }

            pageCount = Math.min(pageCount, adList.size());

            // All pending images are counted before any fetch starts. A save that completes during
            // the next loop therefore cannot bring the count to zero early and mark loading done
            // while images are still outstanding.
            for (int i = 0; i < pageCount; i++)
            {
                if (!adList.get(i).visible)
                    pendingImages++;
            }

            for (int i = 0; i < pageCount; i++)
            {
                if (!adList.get(i).visible)
                {
                    activity.getConfigFetcher().fetchImage(imageFileKey, adList.get(i).getPackageSuffix() + ".png", i);
                    // The entry has no bundled icon, so it shows a generic new-app icon.
                    adList.get(i).setIconRes(R.drawable.myads_ic_new);
                }
            }

            // With nothing to fetch, loading completes here rather than in onImageSaved.
            if (pendingImages == 0)
            {
                markLoaded();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the rank on every entry with this suffix and reports whether at least one matched.
     */
    boolean setPriority(String name, Double rank)
    {
        boolean found = false;
        for (int i = 0; i < adList.size(); i++)
        {
            if (name.equals(adList.get(i).getPackageSuffix()))
            {
                adList.get(i).setRank(rank);
                found = true;
            }
        }

        return found;
    }

    /**
     * True when value, split on commas with each item trimmed, contains name exactly.
     */
    public boolean containsName(String name, String value)
    {
        boolean found = false;
        String[] split = value.split(",");
        for (int i = 0; i < split.length; i++)
        {
            if (name.equals(split[i].trim()))
            {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * loaded stays false when there are no pages to show.
     */
    public void markLoaded()
    {
        if (pageCount != 0)
        {
            loaded = true;
        }
    }


    /**
     * Records value under whichever of the five keys matches and ignores any other key. Once all
     * five are non-null, every further call parses again. A non-empty pages value replaces
     * pageCount, and one that is not an integer throws out of this method.
     */
    public void onConfigValue(String key, String value)
    {
        if (key.equals(priorityKey))
        {
            priorityValue = value;
        } else if (key.equals(pagesKey))
        {
            pagesValue = value;
        } else if (key.equals(adsKey))
        {
            adsValue = value;
        } else if (key.equals(timeDefaultKey))
        {
            timeDefaultValue = value;
        } else if (key.equals(timeMyadsKey))
        {
            timeMyadsValue = value;
        } else
            return;

        if (priorityValue != null)
            if (pagesValue != null)
                if (adsValue != null)
                    if (timeDefaultValue != null)
                        if (timeMyadsValue != null)
                        {
                            if (!pagesValue.equals(""))
                                pageCount = Integer.parseInt(pagesValue);

                            parseConfig(adsValue, pagesValue, priorityValue);
                        }
    }

    /**
     * Empties the shared list and cancels whichever timers exist. pageCount, currentPage and
     * loaded keep their values.
     */
    public void reset()
    {
        if (adList != null)
            adList.clear();

        if (pageTimer != null)
            pageTimer.cancel();

        if (reloadTimer != null)
            reloadTimer.cancel();
    }

    /**
     * Instance counterpart of removeInstalledAds that checks installed apps through the activity.
     */
    public void removeInstalled()
    {
        Iterator<AdItem> it = adList.iterator();
        while (it.hasNext())
        {
            AdItem adItem = it.next();
            String packageSuffix = adItem.getPackageSuffix();
            String packageName = "com.dalnovel." + packageSuffix;
            if (AppUtils.isAppInstalled(activity, packageName))
            {
                it.remove();
            }
        }
    }

    public boolean isLoaded()
    {
        return loaded;
    }
}
