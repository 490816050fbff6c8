package apps.ihyas.kiuurdu.interfaces;

import apps.ihyas.kiuurdu.pojo.Ebooks;

/**
 * Actions on an ebook row. isOffline tells whether the PDF is already on the device, in which
 * case the ebook's file link points at the local file.
 */
public interface EbooksClickListener {
    void downloadPdf(Ebooks ebooks);

    void shareEbook(Ebooks ebooks, boolean isOffline);

    void readOffline(Ebooks ebooks);

    void deletePdf(Ebooks ebooks);

    void readOnline(Ebooks ebooks, boolean isOffline);
}
