/*
 * Feeds a RecyclerView from a list it holds by reference, so changes to that list appear only
 * after the adapter's notify methods are called. Each row is a plain TextView built in code with
 * the given typeface. Binding sets the row's label from the type's enum and adds a click handler
 * that passes that row's DocumentTypeClass to the listener.
 */
package com.gallaza.gallazaSdk.UI.MainActivity;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass;
import com.gallaza.idenfysdk.core.utils.ui.DpToPixelConverter;
import com.gallazaSdk.R;

import java.util.List;

/**
 * The document types that the verification accepts, one row each; a tap picks the type.
 */
public class DocumentTypeAdapter extends RecyclerView.Adapter<DocumentTypeAdapter.DocumentTypeViewHolder> {

    private final List<DocumentTypeClass> documentTypes;
    private final Context context;
    private final DocumentTypeListener listener;
    private final Typeface typeface;

    public DocumentTypeAdapter(List<DocumentTypeClass> documentTypes, Context context, DocumentTypeListener listener, Typeface typeface) {
        this.documentTypes = documentTypes;
        this.context = context;
        this.listener = listener;
        this.typeface = typeface;
    }

    @NonNull
    @Override
    public DocumentTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // Padding of dpToPx(16) on all four sides. The text size is in sp, so it follows the
        // user's font scale.
        int padding = DpToPixelConverter.dpToPx(16);
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        row.setTypeface(typeface);
        return new DocumentTypeViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentTypeViewHolder holder, int position) {
        DocumentTypeClass documentType = documentTypes.get(position);
        holder.name.setText(getNameResId(documentType));
        // A recycled row gets a new handler on each bind, which replaces the old one, so a tap
        // reports the item the row shows now.
        holder.name.setOnClickListener(view -> listener.onDocumentTypeClicked(documentType));
    }

    @Override
    public int getItemCount() {
        return documentTypes.size();
    }

    private static int getNameResId(DocumentTypeClass documentType) {
        // RESIDENCE_PERMIT maps to its own string. Any type not matched here, DRIVER_LICENSE
        // included, gets the driver license label. A null enum makes the switch throw
        // NullPointerException.
        switch (documentType.getDocumentTypeEnum()) {
            case ID_CARD:
                return R.string.document_type_id_card;
            case RESIDENCE_PERMIT:
                return R.string.document_type_residence_permit;
            case PASSPORT:
                return R.string.document_type_passport;
            default:
                return R.string.document_type_driver_license;
        }
    }

    static class DocumentTypeViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        DocumentTypeViewHolder(TextView name) {
            super(name);
            this.name = name;
        }
    }

    public interface DocumentTypeListener {
        void onDocumentTypeClicked(DocumentTypeClass documentType);
    }
}
