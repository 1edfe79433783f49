/*
 * Lets the admin pick a location for a post from a list of nearby places. A search bar, a
 * typed-location row and a map sit above the places as list headers. When Play Services are
 * missing, only a notice is shown and every map-related field stays null. On resume the map moves
 * to the last camera position, the device's last known location or a fixed fallback, and each
 * camera move queries places around its target. Text searches look places up by name and recenter
 * the map, and the chosen name and address are written into the post by saveOptions.
 */
package me.zensanex.activity.admin;

import android.content.Context;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.admin.adapter.PlacesAdapter;
import me.zensanex.activity.admin.view.AdminCustomMapView;
import me.zensanex.activity.admin.view.CurrentLocationView;
import me.zensanex.activity.views.SearchViewLayout;
import me.zensanex.api.google.Place;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.thread.GoogleGeoService;
import me.zensanex.core.utils.IThreadCallback;

public class AdminLocationFragment extends AdminAbstractFragment implements
        CurrentLocationView.OnAddLocationButtonClickListener {

    PlacesAdapter adapter;
    SearchViewLayout searchBar;
    String selectedLocation;
    CurrentLocationView currentLocationView;
    ListView placesList;
    GoogleMap map;
    AdminCustomMapView mapView;
    TextView notAvailableLabel;

    private String searchText;
    private CameraPosition lastCameraPosition;
    /**
     * List position of the selected row, header rows included; -1 means none. addToList reapplies
     * it after new places arrive.
     */
    private int previousSelectedIndex = -1;

    Geocoder gcd;
    private static final LatLng SYDNEY = new LatLng(-33.88, 151.21);

    /**
     * Last known fix taken in onCreate. It stays null when no provider is enabled or none has a
     * fix, which sends onResume to the fallback coordinate.
     */
    Location currentLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gcd = new Geocoder(getActivity());
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            Criteria criteria = new Criteria();
            // Passing true limits the choice to enabled providers.
            String bestProvider = locationManager.getBestProvider(criteria, true);
            // no provider is returned when all location providers are disabled
            if (bestProvider != null) {
                currentLocation = locationManager.getLastKnownLocation(bestProvider);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.admin_location_fragment, null);
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS) {
            mapView = new AdminCustomMapView(getActivity());
            mapView.onCreate(savedInstanceState);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            // The map header is half the screen width tall, for example 540 pixels on a
            // 1080-pixel-wide screen.
            layoutParams.height = ScreenUtils.getScreenWidth() / 2;
            mapView.setLayoutParams(layoutParams);
            MapsInitializer.initialize(getActivity());

            searchBar = new SearchViewLayout(getActivity());
            searchBar.setMinimumHeight(Utils.convertDpToPixel(60));
            searchBar.setSearchHint(getString(R.string.where_are_you));
            searchBar.setOnSearchViewListener(searchViewListener);
            searchBar.setBackgroundColor(getResources().getColor(R.color.admin_location_map_color));

            currentLocationView = new CurrentLocationView(parentActivity);

            currentLocationView.setOnAddLocationButtonClickListener(this);

            placesList = (ListView) fragmentView.findViewById(R.id.placesList);
            // Header order fixes the list positions: search bar, typed-location row, map, then the
            // adapter rows. The first place therefore sits at position 3.
            placesList.addHeaderView(searchBar);
            placesList.addHeaderView(currentLocationView);
            placesList.addHeaderView(mapView);
            placesList.setOnItemClickListener(onPlaceSelectedListener);
            placesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            placesList.setVisibility(View.VISIBLE);
            adapter = new PlacesAdapter(getActivity());
            placesList.setAdapter(adapter);
        } else {
            notAvailableLabel = (TextView) fragmentView.findViewById(R.id.not_available_label);
            notAvailableLabel.setVisibility(View.VISIBLE);
        }
        return fragmentView;
    }

    private AdapterView.OnItemClickListener onPlaceSelectedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView,
                View view,
                int i,
                long l) {
            selectedLocation = ((TextView) view.findViewById(R.id.placeName)).getText()
                    + ", "
                    + ((TextView) view.findViewById(R.id.addressName)).getText();
            // Because of the headers the list wraps the adapter in a HeaderViewListAdapter, so the
            // PlacesAdapter is unwrapped here. The position i is the raw list position, headers
            // included, and is stored that way.
            PlacesAdapter adapter1 = (PlacesAdapter) ((HeaderViewListAdapter) placesList.getAdapter()).getWrappedAdapter();
            adapter1.setSelected(i);
            CheckBox selCheckBox = (CheckBox) view.findViewById(R.id.selectionCheckbox);
            if (selCheckBox != null) {
                selCheckBox.setChecked(true);
                selCheckBox.setVisibility(View.VISIBLE);
            }
            previousSelectedIndex = i;
            adapter1.notifyDataSetChanged();
        }
    };

    /**
     * Leaves the post's location untouched if nothing was picked or typed.
     */
    @Override
    public void saveOptions(ZensanexPost post) {
        if (post != null && this.selectedLocation != null) {
            post.setLocation(this.selectedLocation);
        }
    }

    @Override
    public void onResume() {
        // mapView exists only when Play Services were available, so otherwise nothing happens
        // here. This method and onPause, onDestroy and onLowMemory forward the fragment's
        // lifecycle to the MapView.
        if (mapView != null) {
            mapView.onResume();
            map = mapView.getMap();
            if (map != null) {
                map.setMyLocationEnabled(true);
                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // A camera move caused by a text search clears the flag first, so the
                        // search results are not replaced by a nearby lookup. The flag is then set
                        // again for later drags, and a move to a new position also drops the
                        // stored selection index.
                        if (needToStartSearchAfterMapDrag) {
                            findPlaces(cameraPosition.target);
                            if (!cameraPosition.equals(lastCameraPosition)) {
                                previousSelectedIndex = -1;
                            }
                        }
                        needToStartSearchAfterMapDrag = true;
                    }
                });
                // A camera saved in onPause wins over the device location, so returning to the
                // page restores the same view and reloads the places around it.
                if (lastCameraPosition != null) {
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(lastCameraPosition));
                    findPlaces(lastCameraPosition.target);
                } else {
                    if (currentLocation != null) {
                        LatLng coordinate = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                        map.moveCamera(CameraUpdateFactory.newLatLng(coordinate));
                        map.animateCamera(CameraUpdateFactory.zoomTo(14.0f));
                        findPlaces(coordinate);
                    } else {
                        map.moveCamera(CameraUpdateFactory.newLatLng(SYDNEY));
                        findPlaces(map.getCameraPosition().target);
                    }
                }
            } else {
                // With no map object, places are still listed around the fallback coordinate.
                findPlaces(new LatLng(SYDNEY.latitude, SYDNEY.longitude));
            }
        }
        super.onResume();
    }

    /**
     * Set to false just before the camera moves to a search result; the next camera change sets it
     * back to true.
     */
    boolean needToStartSearchAfterMapDrag = true;

    private SearchViewLayout.SearchViewListener searchViewListener = new SearchViewLayout.SearchViewListener() {
        @Override
        public void onOpen() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onTextChange(String searchText) {
            // The latest text is kept for onSearch, which searches this stored value rather than
            // its own argument. The text is also mirrored in the typed-location row.
            AdminLocationFragment.this.searchText = searchText;
            currentLocationView.bindLocation(AdminLocationFragment.this.searchText);
        }

        @Override
        public void onSearch(String text) {
            // Nothing is searched until some text has been typed.
            if (searchText != null) {
                GoogleGeoService.getPlacesByText(searchText, new IThreadCallback() {
                    @Override
                    public void onFinish(Object response, ZensanexResponseType msg) {
                        if (msg == ZensanexResponseType.SUCCESS) {
                            List<Place> favoritePlaces = (List<Place>) response;
                            addToList(favoritePlaces);
                            // The map recenters on the first result only. An empty result list
                            // still goes through addToList but leaves the camera where it is.
                            if (favoritePlaces.size() > 0 && map != null) {
                                needToStartSearchAfterMapDrag = false;
                                map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(favoritePlaces.get(0).getLatitude(), favoritePlaces.get(0).getLongitude())));
                                map.animateCamera(CameraUpdateFactory.zoomTo(14.0f));
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Looks up places near a coordinate and passes them to addToList; response types other than
     * success are ignored.
     */
    private void findPlaces(LatLng position) {
        GoogleGeoService.getPlacesByCoordinates(position.latitude,
                position.longitude,
                new IThreadCallback() {
                    @Override
                    public void onFinish(Object response, ZensanexResponseType msg) {
                        if (msg == ZensanexResponseType.SUCCESS) {
                            List<Place> places = (List<Place>) response;
                            addToList(places);
                        }
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
            // The camera is saved on every pause so that onResume can restore it and search the
            // same area.
            if (mapView != null && map != null) {
                lastCameraPosition = map.getCameraPosition();
            }
        }
    }

    /**
     * Hands the places to the adapter, then reapplies the remembered selection position, if there
     * is one, so the choice survives a refresh.
     */
    public void addToList(List<Place> places) {
        adapter.addItems(places);
        if (previousSelectedIndex > -1) {
            PlacesAdapter adapter1 = (PlacesAdapter) ((HeaderViewListAdapter) placesList.getAdapter()).getWrappedAdapter();
            adapter1.setSelected(previousSelectedIndex);
        }
    }

    /**
     * Adds the typed text as a place row and selects the list position equal to the header count,
     * 3, which is the first row after the headers. The selection index is stored the same way, and
     * the typed row is then cleared.
     */
    @Override
    public void onAddButtonClicked(String location) {
        hideKeyboard();
        PlacesAdapter adapter1 = (PlacesAdapter) ((HeaderViewListAdapter) placesList.getAdapter()).getWrappedAdapter();
        adapter1.addItem(location);
        this.selectedLocation = location;
        adapter1.setSelected(placesList.getHeaderViewsCount());
        previousSelectedIndex = placesList.getHeaderViewsCount();
        currentLocationView.clear();
    }
}
