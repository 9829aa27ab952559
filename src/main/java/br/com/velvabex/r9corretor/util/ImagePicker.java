package br.com.velvabex.r9corretor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

/**
 * Picks the photo of a reservation: a chooser of the camera, which writes its picture to a file
 * of the app's, and the gallery.
 */
public class ImagePicker {

    private static final String NOME_TEMP = "foto_camera.jpg";

    //Chooser com a galeria e, como opção inicial, a câmera gravando no arquivo temporário
    public static Intent getPickImageIntent(Context context) {
        Intent galeria = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A file:// Uri, which is why the caller resets the StrictMode VM policy first.
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getArquivoTemp(context)));
        Intent chooser = Intent.createChooser(galeria, "Selecione a foto");
        // The camera goes in as an initial intent, so it is offered next to the gallery apps in a
        // single chooser.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        return chooser;
    }

    //Imagem escolhida na galeria, ou a foto que a câmera gravou quando o retorno não traz Uri
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent imageReturnedIntent) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        File arquivoTemp = getArquivoTemp(context);
        // A camera that wrote to EXTRA_OUTPUT may return no intent, an intent without data, or its
        // own file Uri. All three cases read the temp file rather than the resolver.
        boolean daCamera = imageReturnedIntent == null || imageReturnedIntent.getData() == null
                || imageReturnedIntent.getData().equals(Uri.fromFile(arquivoTemp));
        try {
            if (daCamera) {
                return BitmapFactory.decodeFile(arquivoTemp.getAbsolutePath());
            }
            InputStream entrada = context.getContentResolver().openInputStream(imageReturnedIntent.getData());
            try {
                return BitmapFactory.decodeStream(entrada);
            } finally {
                // Closing happens in finally, so the stream is released even when decoding throws.
                // The outer catch then turns the failure into null.
                entrada.close();
            }
        } catch (Exception e) {
            Log.e("R9Debug", "Falha ao ler a imagem: " + e.getMessage());
            return null;
        }
    }

    private static File getArquivoTemp(Context context) {
        // The path is the same on every call, so reading the result finds the file that the
        // capture intent named.
        return new File(context.getExternalCacheDir(), NOME_TEMP);
    }
}
