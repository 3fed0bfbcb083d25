// Stand-in for MultiImageSelector's me.nereo.multi_image_selector.MultiImageSelectorFragment (not
// served here): a grid of the images in a folder (the "folder_path" argument, or else the
// device's camera and pictures folders), newest first, with an optional camera cell. In single
// mode a tap picks the image; in multi mode taps select and unselect up to the count. The host
// activity implements Callback.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MultiImageSelectorFragment extends Fragment {

    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_result";
    public static final String EXTRA_FOLDER_PATH = "folder_path";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private static final int REQUEST_CAMERA = 100;

    public interface Callback {
        void onSingleImageSelected(String path);

        void onImageSelected(String path);

        void onImageUnselected(String path);

        void onCameraShot(File imageFile);
    }

    private Callback mCallback;
    private final List<File> images = new ArrayList<>();
    private final ArrayList<String> resultList = new ArrayList<>();
    private int mode = MODE_MULTI;
    private int maxCount = 9;
    private boolean showCamera = true;
    private File tmpFile;
    private ImageAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof Callback)) {
            throw new ClassCastException("The Activity must implement MultiImageSelectorFragment.Callback interface...");
        }
        mCallback = (Callback) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mode = args.getInt(EXTRA_SELECT_MODE, MODE_MULTI);
        maxCount = args.getInt(EXTRA_SELECT_COUNT, 9);
        showCamera = args.getBoolean(EXTRA_SHOW_CAMERA, true);
        ArrayList<String> defaults = args.getStringArrayList(EXTRA_DEFAULT_SELECTED_LIST);
        if (mode == MODE_MULTI && defaults != null) {
            resultList.addAll(defaults);
        }
        loadImages(args.getString(EXTRA_FOLDER_PATH));

        GridView grid = new GridView(getActivity());
        grid.setNumColumns(3);
        int gap = (int) (2 * getResources().getDisplayMetrics().density);
        grid.setHorizontalSpacing(gap);
        grid.setVerticalSpacing(gap);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    showCameraAction();
                } else {
                    selectImage(adapter.getItem(position));
                }
            }
        });
        return grid;
    }

    /**
     * Images here come from walking the given folder, or the DCIM and Pictures folders, on disk.
     * Only files whose names end in .jpg, .jpeg, .png or .webp are kept, sorted by modification
     * time, newest first. The library instead queries the device's media store. So in this stub an
     * image outside these folders, or with another extension, never shows up.
     */
    private void loadImages(String folderPath) {
        images.clear();
        List<File> folders = new ArrayList<>();
        if (folderPath != null) {
            folders.add(new File(folderPath));
        } else {
            folders.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
            folders.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        }
        for (File folder : folders) {
            collect(folder);
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
    }

    private void collect(File folder) {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f);
            } else {
                String name = f.getName().toLowerCase(Locale.US);
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                    images.add(f);
                }
            }
        }
    }

    private void selectImage(File image) {
        String path = image.getAbsolutePath();
        if (mode == MODE_SINGLE) {
            mCallback.onSingleImageSelected(path);
            return;
        }
        if (resultList.contains(path)) {
            resultList.remove(path);
            mCallback.onImageUnselected(path);
        } else {
            if (resultList.size() >= maxCount) {
                Toast.makeText(getActivity(), "You can select " + maxCount + " images at most", Toast.LENGTH_SHORT).show();
                return;
            }
            resultList.add(path);
            mCallback.onImageSelected(path);
        }
        adapter.notifyDataSetChanged();
    }

    private void showCameraAction() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            Toast.makeText(getActivity(), "No camera app found", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = getActivity().getExternalCacheDir() != null ? getActivity().getExternalCacheDir() : getActivity().getCacheDir();
        tmpFile = new File(dir, "multi_image_" + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || tmpFile == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            mCallback.onCameraShot(tmpFile);
        } else if (tmpFile.exists()) {
            tmpFile.delete();
        }
        tmpFile = null;
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public File getItem(int position) {
            return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : (int) (120 * context.getResources().getDisplayMetrics().density);
            FrameLayout cell = new FrameLayout(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            if (showCamera && position == 0) {
                TextView camera = new TextView(context);
                camera.setText("Camera");
                camera.setGravity(Gravity.CENTER);
                camera.setBackgroundColor(Color.DKGRAY);
                camera.setTextColor(Color.WHITE);
                cell.addView(camera, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return cell;
            }
            File image = getItem(position);
            ImageView thumb = new ImageView(context);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setImageBitmap(thumbnail(image, size));
            cell.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (mode == MODE_MULTI && resultList.contains(image.getAbsolutePath())) {
                View mask = new View(context);
                mask.setBackgroundColor(Color.argb(136, 0, 0, 0));
                cell.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return cell;
        }

        /**
         * Each thumbnail is decoded here on the main thread every time a cell is built, with no
         * cache and no reuse of convertView. The library hands this work to an image loading
         * library instead.
         */
        private Bitmap thumbnail(File image, int size) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.getAbsolutePath(), bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= size && bounds.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(image.getAbsolutePath(), options);
        }
    }
}
