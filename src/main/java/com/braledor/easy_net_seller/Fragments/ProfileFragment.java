/*
 * Shows the signed-in manager's balance, reward points and name from MainActivity.AUTH_MODEL, and
 * keeps the profile picture in step with a Firebase Realtime Database node. Changing the picture
 * takes several steps. A tap on the picture opens the cropper, and onActivityResult stores the
 * cropped URI in filePath, previews it and shows the upload button. uploadImage then sends the
 * file to Firebase Storage and fetches its download URL. put_data writes that URL to the node, and
 * the value listener from getUserData reloads the picture. The listener is attached in
 * onCreateView and removed in onDestroyView; logout clears stored preferences and returns to
 * LoginActivity.
 */
package com.braledor.easy_net_seller.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.braledor.easy_net_seller.Activities.LoginActivity;
import com.braledor.easy_net_seller.Activities.MainActivity;
import com.braledor.easy_net_seller.NetworkService.ApiUtils;
import com.braledor.easy_net_seller.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.UUID;

public class ProfileFragment extends Fragment {

    View view;
    TextView txt_balance, txt_reward_points, txt_manager_name;
    CircleImageView img_profile;
    /**
     * URI of the cropped image set in onActivityResult; while it is non-null the upload button
     * uploads it instead of only hiding itself.
     */
    private Uri filePath;
    FirebaseDatabase database;
    DatabaseReference myRef;
    /**
     * Handle returned by addValueEventListener, kept so onDestroyView can detach this same
     * listener from myRef.
     */
    ValueEventListener imageListener;
    FirebaseStorage storage;
    StorageReference storageReference;
    /**
     * Download URL from the last successful upload; put_data writes it to the database only when
     * it is non-null, so a press with no new upload changes nothing remotely.
     */
    Uri downloadUrl;
    ProgressDialog progressDialog;

    public ProfileFragment() {
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        txt_balance = view.findViewById(R.id.txt_balance);
        txt_reward_points = view.findViewById(R.id.txt_reward_points);
        txt_manager_name = view.findViewById(R.id.txt_manager_name);
        img_profile = view.findViewById(R.id.img_profile);

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        img_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectImage();
            }
        });
        view.findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cropped image selected, put_data runs with downloadUrl still null, which
                // only hides the button.
                if (filePath != null)
                    uploadImage();
                else
                    put_data();
            }
        });
        // TextUtils.isEmpty treats both null and "" as empty, so a missing balance is shown as "0"
        // followed by the pound string.
        if (TextUtils.isEmpty(MainActivity.AUTH_MODEL.getClient().getBalance())) {
            txt_balance.setText("0 " + getString(R.string.pound));
        } else {
            txt_balance.setText(MainActivity.AUTH_MODEL.getClient().getBalance() + " " + getString(R.string.pound));
        }

        txt_reward_points.setText(String.valueOf(MainActivity.AUTH_MODEL.getClient().getRewardPoints()));

        txt_manager_name.setText(MainActivity.AUTH_MODEL.getClient().getFirstname() + " " + MainActivity.AUTH_MODEL.getClient().getLastname());

        view.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the whole "data" preferences file drops every value stored there, not
                // only the session; finishing the activity afterwards keeps Back from returning to
                // this logged-in screen.
                SharedPreferences mySP = getActivity().getSharedPreferences("data",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySP.edit();
                editor.clear();
                editor.apply();
                getActivity().startActivity(new Intent(view.getContext(), LoginActivity.class));
                getActivity().finish();
            }
        });

        getUserData();
        return view;
    }

    private void getUserData() {
        database = FirebaseDatabase.getInstance();
        // Realtime Database keys cannot contain '.', so the package name is stored with
        // underscores, e.g. com.braledor.easy_net_seller becomes com_braledor_easy_net_seller, and
        // the manager's node sits under it keyed by ApiUtils.USERNAME.
        myRef = database.getReference("managers").child(getActivity().getPackageName().replace(".", "_")).child(ApiUtils.USERNAME);
        // This listener stays attached until the view is destroyed, so the picture refreshes
        // whenever the node changes, including right after put_data writes a new URL.
        imageListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Only the child named "image" is read. Its literal string value "null" restores
                // the bundled default drawable, and any other value is handed to Glide as the
                // picture source.
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    if (dataSnapshot.getKey().equals("image")) {
                        if (dataSnapshot.getValue().equals("null")) {
                            img_profile.setImageDrawable(getResources().getDrawable(R.drawable.profile));
                        } else {
                            Glide.with(view.getContext()).load(dataSnapshot.getValue()).into(img_profile);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Toast.makeText(view.getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // myRef and imageListener are both assigned in getUserData, which onCreateView always
        // calls, so they are set by the time the view is destroyed.
        myRef.removeEventListener(imageListener);
    }

    private void SelectImage() {
        // The cropper is started with guidelines shown; its result comes back with
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, the code onActivityResult checks.
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("errrrr", "Got Image" + requestCode);
        // Other request codes are ignored. A successful crop replaces filePath, previews the
        // bitmap in the circle view and reveals the upload button so the user confirms before
        // anything is sent.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                filePath = result.getUri();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                    img_profile.setImageBitmap(bitmap);
                    view.findViewById(R.id.btn_upload).setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error only the error message is logged; filePath and the preview keep
                // their previous state.
                Log.d("errrrr", result.getError().getMessage());
            }

        }
    }

    private void uploadImage() {
        if (filePath != null) {
            progressDialog = new ProgressDialog(view.getContext());
            progressDialog.setTitle("Uploading...");
            progressDialog.show();
            // A random UUID name gives each upload its own path under images/, so an earlier
            // picture is never overwritten by a later one.
            StorageReference ref = storageReference.child("images/" + UUID.randomUUID().toString());
            UploadTask uploadTask = ref.putFile(filePath);
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The toast appears once the bytes are stored, before the download URL is
                    // requested; the database is updated only after that second task succeeds.
                    progressDialog.dismiss();
                    Toast.makeText(view.getContext(), "Image Uploaded!!", Toast.LENGTH_SHORT).show();
                    final Task<Uri> download = taskSnapshot.getStorage().getDownloadUrl();
                    download.addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            downloadUrl = uri;
                            put_data();
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(view.getContext(), "Failed " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot snapshot) {
                            // Percentage of bytes sent so far over the total, e.g. 512 of 2048
                            // bytes gives 25.0, shown as "Uploaded 25%" after the int cast drops
                            // any fraction.
                            double progress = (100.0
                                    * snapshot.getBytesTransferred()
                                    / snapshot.getTotalByteCount());
                            progressDialog.setMessage("Uploaded "
                                    + (int) progress + "%");
                        }
                    });
        }
    }

    /**
     * Writing the URL to the manager's "image" child fires the listener added in getUserData,
     * which reloads the picture; the upload button is hidden whether or not a URL was written.
     */
    private void put_data() {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("managers").child(getActivity().getPackageName().replace(".", "_")).child(ApiUtils.USERNAME);
        if (downloadUrl != null)
            reference.child("image").setValue(downloadUrl.toString());
        view.findViewById(R.id.btn_upload).setVisibility(View.GONE);
    }
}
