/*
 * Bundles the outcome of one analysis: three SkinFeature values, a status, a rejection header and
 * reason, an optional result bitmap, morning, evening and upsell product lists, description text,
 * an existing order, dates, add-ons and discount settings. It implements Parcelable so it can
 * travel in Android Bundles and Intents. writeToParcel writes fields in one fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. clone gives a
 * shallow copy, so the clone and the original share every list, bitmap and nested object.
 */
package Models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class AnalysisResult implements Parcelable, Cloneable {

    private SkinFeature acne;
    private SkinFeature acneInflamation;
    private int analysisStatus;
    private String consultationDate;
    /**
     * Left out of both writeToParcel and the Parcel constructor, so an instance rebuilt from a
     * Parcel always has this null.
     */
    private Discount discountConfigurations;
    private boolean displayRoutine;
    private SkinFeature dryness;
    private Order existingOrderDetails;
    private List<Product> eveningProducts;

    private String headerForRejection;
    private int imageId;
    private List<Product> morningProducts;
    private String reasonForRejection;
    /**
     * Parcelled with the rest of the object, so the bitmap's pixel data goes into the Parcel, and
     * a large bitmap makes the Parcel large.
     */
    private Bitmap resultBitmap;
    private List<ContentDescription> resultDescription;
    private List<String> selectedAddons;
    private String startDate;
    private List<Product> upsellProducts;

    /**
     * Must read exactly the sequence writeToParcel writes. Parcel data carries no field names, so
     * reading one item out of place shifts every later read and yields wrong values or an
     * exception.
     */
    protected AnalysisResult(Parcel in) {
        acne = in.readParcelable(SkinFeature.class.getClassLoader());
        acneInflamation = in.readParcelable(SkinFeature.class.getClassLoader());
        analysisStatus = in.readInt();
        consultationDate = in.readString();
        dryness = in.readParcelable(SkinFeature.class.getClassLoader());
        headerForRejection = in.readString();
        imageId = in.readInt();
        reasonForRejection = in.readString();
        resultBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        // The boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        displayRoutine = in.readByte() != 0;
        // A list written as null by writeTypedList comes back as null here, not as an empty list.
        eveningProducts = in.createTypedArrayList(Product.CREATOR);
        morningProducts = in.createTypedArrayList(Product.CREATOR);
        upsellProducts = in.createTypedArrayList(Product.CREATOR);
        resultDescription = in.createTypedArrayList(ContentDescription.CREATOR);
        existingOrderDetails = in.readParcelable(Order.class.getClassLoader());
        startDate = in.readString();
        selectedAddons = in.createStringArrayList();
    }


    /**
     * Android finds this field by name through reflection when unparcelling, so it must stay
     * public, static, final and named CREATOR.
     */
    public static final Creator<AnalysisResult> CREATOR = new Creator<AnalysisResult>() {
        @Override
        public AnalysisResult createFromParcel(Parcel in) {
            return new AnalysisResult(in);
        }

        @Override
        public AnalysisResult[] newArray(int size) {
            return new AnalysisResult[size];
        }
    };

    public SkinFeature getAcne() {
        return acne;
    }

    public SkinFeature getAcneInflamation() {
        return acneInflamation;
    }

    public int getAnalysisStatus() {
        return analysisStatus;
    }

    public String getConsultationDate() {
        return consultationDate;
    }

    public Discount getDiscountConfigurations() {
        return discountConfigurations;
    }

    public SkinFeature getDryness() {
        return dryness;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it are seen by this object
     * and by any clone.
     */
    public List<Product> getEveningProducts() {
        return eveningProducts;
    }

    public Order getExistingOrderDetails() {
        return existingOrderDetails;
    }

    public String getHeaderForRejection() {
        return headerForRejection;
    }

    public int getImageId() {
        return imageId;
    }

    public List<Product> getMorningProducts() {
        return morningProducts;
    }

    public String getReasonForRejection() {
        return reasonForRejection;
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    public List<ContentDescription> getResultDescription() {
        return resultDescription;
    }

    public List<String> getSelectedAddons() {
        return selectedAddons;
    }

    public String getStartDate() {
        return startDate;
    }

    public List<Product> getUpsellProducts() {
        return upsellProducts;
    }

    public boolean isDisplayRoutine() {
        return displayRoutine;
    }

    public void setAcne(SkinFeature acne) {
        this.acne = acne;
    }

    public void setAcneInflamation(SkinFeature acneInflamation) {
        this.acneInflamation = acneInflamation;
    }

    public void setAnalysisStatus(int analysisStatus) {
        this.analysisStatus = analysisStatus;
    }

    public void setConsultationDate(String consultationDate) {
        this.consultationDate = consultationDate;
    }

    public void setDiscountConfigurations(Discount discountConfigurations) {
        this.discountConfigurations = discountConfigurations;
    }

    public void setDisplayRoutine(boolean displayRoutine) {
        this.displayRoutine = displayRoutine;
    }

    public void setDryness(SkinFeature dryness) {
        this.dryness = dryness;
    }

    public void setEveningProducts(List<Product> eveningProducts) {
        this.eveningProducts = eveningProducts;
    }

    public void setExistingOrderDetails(Order existingOrderDetails) {
        this.existingOrderDetails = existingOrderDetails;
    }

    public void setHeaderForRejection(String headerForRejection) {
        this.headerForRejection = headerForRejection;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setMorningProducts(List<Product> morningProducts) {
        this.morningProducts = morningProducts;
    }

    public void setReasonForRejection(String reasonForRejection) {
        this.reasonForRejection = reasonForRejection;
    }

    public void setResultBitmap(Bitmap resultBitmap) {
        this.resultBitmap = resultBitmap;
    }

    public void setResultDescription(List<ContentDescription> resultDescription) {
        this.resultDescription = resultDescription;
    }

    public void setSelectedAddons(List<String> selectedAddons) {
        this.selectedAddons = selectedAddons;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setUpsellProducts(List<Product> upsellProducts) {
        this.upsellProducts = upsellProducts;
    }

    /**
     * The order here defines the Parcel layout: acne, then acneInflamation, then analysisStatus,
     * and so on down to selectedAddons. To add a field, add its write here and its read in the
     * Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are forwarded to nested writes so that child Parcelables see the same write
        // context.
        dest.writeParcelable(acne,flags);
        dest.writeParcelable(acneInflamation,flags);
        dest.writeInt(analysisStatus);
        dest.writeString(consultationDate);
        dest.writeParcelable(dryness,flags);
        dest.writeString(headerForRejection);
        dest.writeInt(imageId);
        dest.writeString(reasonForRejection);
        dest.writeParcelable(resultBitmap,flags);
        dest.writeByte((byte) (displayRoutine ? 1 : 0));
        // Each typed list is written as its size, or a null marker, followed by each element
        // through its own writeToParcel.
        dest.writeTypedList(eveningProducts);
        dest.writeTypedList(morningProducts);
        dest.writeTypedList(upsellProducts);
        dest.writeTypedList(resultDescription);
        dest.writeParcelable(existingOrderDetails,flags);
        dest.writeString(startDate);
        dest.writeStringList(selectedAddons);
    }

    /**
     * super.clone copies field values only. The lists, bitmap, SkinFeature, Order and Discount
     * objects are shared, so changing one of them through the clone also changes the original.
     * Because the class implements Cloneable, super.clone won't throw here despite the declared
     * exception.
     */
    @Override
    public AnalysisResult clone() throws CloneNotSupportedException {
        return (AnalysisResult) super.clone();
    }

    /**
     * Leaves every reference null, analysisStatus and imageId at 0 and displayRoutine false;
     * fields are then filled through setters.
     */
    public AnalysisResult() {
    }

    /**
     * Assigns every field, including discountConfigurations, by position. The parameter order
     * differs from the field declaration order, with discountConfigurations coming after
     * startDate, so check positions when adding or moving a parameter.
     */
    public AnalysisResult(SkinFeature acne, SkinFeature acneInflamation, int analysisStatus, String consultationDate, SkinFeature dryness, String headerForRejection, int imageId, String reasonForRejection, Bitmap resultBitmap, boolean displayRoutine, List<Product> eveningProducts, List<Product> morningProducts, List<Product> upsellProducts, List<ContentDescription> resultDescription, Order existingOrderDetails, String startDate, Discount
            discountConfigurations, List<String> selectedAddons) {
        this.acne = acne;
        this.acneInflamation = acneInflamation;
        this.analysisStatus = analysisStatus;
        this.consultationDate = consultationDate;
        this.dryness = dryness;
        this.headerForRejection = headerForRejection;
        this.imageId = imageId;
        this.reasonForRejection = reasonForRejection;
        this.resultBitmap = resultBitmap;
        this.displayRoutine = displayRoutine;
        this.eveningProducts = eveningProducts;
        this.morningProducts = morningProducts;
        this.upsellProducts = upsellProducts;
        this.resultDescription = resultDescription;
        this.existingOrderDetails = existingOrderDetails;
        this.startDate = startDate;
        this.discountConfigurations=discountConfigurations;
        this.selectedAddons = selectedAddons;
    }

    /**
     * Returning 0 declares that the parcelled content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
