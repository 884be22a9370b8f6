package com.renrevik.doc.classification.docclassification.application;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host glue for Robolectric (registered in robolectric.properties): ImageView.setImageURI decodes a
 * file: URI through ImageDecoder from a file descriptor, which Robolectric's native graphics do not
 * read ("decoder is null"). The picture of a file: URI is read with BitmapFactory instead, as the
 * device shows it; other URIs go to ImageView's own code.
 */
@Implements(ImageView.class)
public class FileImageView extends ShadowView {

    @RealObject
    private ImageView image;

    @Implementation
    protected void setImageURI(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            image.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
        } else {
            Shadow.directlyOn(image, ImageView.class, "setImageURI", ClassParameter.from(Uri.class, uri));
        }
    }
}
