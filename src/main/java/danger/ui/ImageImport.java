package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * Image Import Agent
 */
public class ImageImport extends Listener 
{
    private Vector mPhotoVector;    // vector of imported image records
    private Vector mBoxVector;      // list of image views
    
    
    public ImageImport() {
        DEBUG.p(" ImageImport created");    }
    
    
    /**
     Given an input array of GIF, JPEG or PNG image data, a new 
     PhotoRecord corresponding to the record is created and returned.  
     If the image cannot be converted, null is returned.
     Note this method recompresses GIF and PNG images as jpeg images
     in order to allow them to be added to the gallery.
     @param data - array of image data bytes 
     @param filename - filename of imported photo
     @return PhotoRecord object
     */
    public PhotoRecord createImportRecord(byte[] data, String filename)
    {
        // Only JPEG data can go into the gallery, so anything else is decoded and re-encoded as
        // JPEG first; JPEG input passes through untouched and keeps its filename.
        if ( ImageCodec.isJPEG(data) == false )
        {
            data = ConvertImageData(data);
            if (data == null)
                return null;
                
            // The extension is dropped only for the two formats that were recompressed, since the
            // stored data is no longer PNG or GIF; any other name keeps its full text.
            if ( StringUtils.endsWithIgnoreCase(filename, ".PNG") ||
                 StringUtils.endsWithIgnoreCase(filename, ".GIF") )
            {
                // Cuts exactly four characters, the dot and three letters, so "cat.png" becomes
                // "cat".
                filename = filename.substring(0, filename.length() - 4);
            }
        }
            
        // create new PhotoRecord with image data
        Rect r = ImageCodec.getJPEGDimensions(data);
        // The dimensions come from the recompressed JPEG data, so they match the bytes actually
        // stored in the record.
        PhotoRecord photo = new PhotoRecord(data, data.length,
                                            2, 
                                            r.getWidth(), r.getHeight());
        
        // rename new photo if we got a good one        
        if (photo != null)
        photo.renamePhoto(filename);
                                 
	return photo;
    }
    
    /**
     Given a PNG or GIF image byte array, the image is re-encoded into a JPEG
     byte array, which is returned.
     @param data - array of image data bytes
     @return JPEG data, or null if something went wrong
     */
    private byte[] ConvertImageData(byte[] data)
    {
        // A decode failure gives null here, which makes createImportRecord return null as well.
        Bitmap bm = ImageCodec.decodeImage(data);
        if (bm == null)
            return null;
        // The decoded image is moved into the screen color space before encoding, and its pixel
        // array sets the size of the first buffer.
        Bitmap scrBM = Bitmap.convertToScreenColorSpace(bm, 0xFFFFFF, true);
        
        // base size is the screen bitmap's pixel data size, at least 1 K
        int newSize = scrBM.getPixels().length;
        // Tiny images still get a 1 K starting buffer, so the growth step is at least 256 bytes.
        if (newSize < 1024)
            newSize = 1024;     // min 1 K buffer
        // For example, a 40000 byte base grows by 10000 per try, and tries stop once the buffer
        // reaches 160000.
        int incrSize = newSize / 4;     // realloc in 1/4th's
        int maxSize = newSize * 4;      // max is 4X original size
        
        // reallocate new buffer if compressed data is too big
        byte[] newImageData = null;
        int sz = -1;
        // The buffer grows before the first encode as well, so the smallest buffer tried is base
        // plus one step. encodeJPEG returns a negative size when the buffer is too small.
        do
        {
            // allocate new buffer and encode to JPEG
            newSize += incrSize;
            newImageData = new byte[ newSize ];
            sz = ImageCodec.encodeJPEG(scrBM, newImageData, 95);
        }
        while ((sz < 0) && (newSize < maxSize));
            
        // The encode still failed at the largest buffer, so the import is abandoned.
        if (sz < 0)         // compressed data size is negative - error
        return null;
                      
        // sz == size of compressed data (otherwise)
            
        // convert to an array of the expected size
        byte[] pngData = new byte[ sz ];
        // The result is trimmed to the exact encoded length, because the record's size is taken
        // from data.length.
        System.arraycopy(newImageData, 0,  pngData, 0,  sz);
        
        return pngData;
    }
    
    /**
     Given a new photo record, attempt to add it to the gallery.  An alert
     is displayed to indicate the result if the alert parameter is true.
     @param newPhoto - new photo record
     @param alert - display alert if true
     @return true if successfully added. 
     */
    public boolean addOneImageToGallery(PhotoRecord newPhoto, boolean alert)
    {
        // The JPEG check is repeated because records can reach this method without passing through
        // createImportRecord. The short circuit means addRecord runs only for a non-null JPEG
        // record.
        if ((newPhoto != null) &&  
            ImageCodec.isJPEG(newPhoto.getRawBitmapData()) &&
            (PhotoGallery.instance().addRecord(newPhoto, true) == true) )
        {
                // When called from the dialog, alert is false, so the batch can show a single
                // summary alert instead of one per image.
                if (alert)
                    ResourceDatabase.getSysAlert( 
                        ResourceIDs.ALERT_IMPORT_SUCCESS).show();
                return true;
        }
                
        // show import failed alert
        DEBUG.p(" ImageImport: cannot add new photo to the Gallery.");
        if (alert)
            ResourceDatabase.getSysAlert( ResourceIDs.ALERT_IMPORT_FAILURE).show();
        return false;
    }
  
    
    /**
     Create and return a GroupBox for the specified photo object.  The box
     contains a checkbox, thumbnail image, photo name and dimensions.
     @return the new group box
    */
    private GroupBox createGroupBoxFromPhoto(
                                    PhotoRecord photo, Rect groupBB,
                                    Rect imageBB,
                                    Rect nameBB, Rect detailBB)
    {
        // make groupbox
        CheckBox checkBox = new CheckBox();
        // The group box holds the checkbox, and its value records whether this photo will be
        // imported.
        GroupBox groupBox = new GroupBox(checkBox, 1);
        groupBox.setFrame(groupBB);
        // Every photo starts checked, so pressing add with no changes imports all of them.
        groupBox.setValue(1);   // checked
        groupBox.show();
 
        // make image view - preserves aspect ratio
        Bitmap b = photo.getThumbnailBitmap();
        int w = b.getWidth();
        int h = b.getHeight();
        Rect src = new Rect(w, h);      // src size
        // Width over height as a double; a thumbnail with zero height would give an infinite or
        // NaN aspect.
        double aspect = w / (double) h;
        
        // create bitmap with white(erased) background
        boolean useSourceWidth = true;
        // Landscape and square thumbnails fit the box width; portrait ones fit the box height.
        if (w < h)
            useSourceWidth = false;
        // The thumbnail is letterboxed into a bitmap the size of imageBB; the white fill shows in
        // the uncovered bands.
        Bitmap dstBitmap = new Bitmap(imageBB.getWidth(), imageBB.getHeight());
        Pen pen = dstBitmap.createPen();
        pen.setColor( 0xFFFFFF );
        pen.fillRect( 0, 0, imageBB.getWidth(), imageBB.getHeight() );
        
        Rect dst = new Rect();
        if (useSourceWidth) 
        {   // fill rect width - constrained width
            // For example, a 120x80 thumbnail in a 60x60 box gives aspect 1.5, so the target is
            // 60x40, placed 10 pixels down.
            dst.setSize(imageBB.getWidth(), (int)(imageBB.getWidth() / aspect));
            dst.translate(0, (imageBB.getHeight() - dst.getHeight()) / 2);  
        }
        else 
        {
            // fill rect height - constrained height
            dst.setSize((int)(imageBB.getHeight() * aspect), imageBB.getHeight());
            dst.translate( (imageBB.getWidth() - dst.getWidth()) / 2, 0);
        }
     
        b.copyBitsTo(dstBitmap, dst, src);
        ImageView imageView = new ImageView(dstBitmap);
        imageView.setFrame(imageBB);
        imageView.show();
        
        groupBox.addChild(imageView);
        
        // create static image name view
        StaticText nameView = new StaticText(photo.getName()); 
        nameView.setFrame(nameBB);  
        nameView.setFont(Font.findBoldSystemFont());
	nameView.show();
        
        // add static image dimensions view
        String size = StringUtils.makeSizeString(
                				photo.getRawBitmapDataSize());
        String dims = String.valueOf(photo.getWidth()) + " x " +
                      String.valueOf(photo.getHeight());
        StaticText detailView = new StaticText(size + " (" + dims + ")");
        detailView.setFrame(detailBB);
        detailView.show();
        
        // add static texts to the group
        groupBox.addChild(nameView);
        groupBox.addChild(detailView);
        return groupBox;
    } 

   
    /**
     Given a vector of new photo records, create and display the Add Images
     dialog.
     @params PhotoRecord Vector
     */
    public void addImagesDialog(Vector newPhotos)
    {
        // The photo and box vectors are parallel; index i in one matches index i in the other,
        // which receiveEvent relies on.
        mPhotoVector = newPhotos;
        mBoxVector = new Vector();

        // load in the new dialog from the resource
        DialogWindow alert = ResourceDatabase.getSysDialog(ResourceIDs.DIALOG_IMPORT, this);
        ScrollView sv = (ScrollView)alert.getChildWithID(7);
        
        // get default rect locations from the dialog
        Rect groupRect = alert.getDescendantWithID(
            6).getFrame();
        Rect imageRect = alert.getDescendantWithID(
            2).getFrame();
        Rect nameRect = alert.getDescendantWithID(
            3).getFrame();
        Rect detailRect = alert.getDescendantWithID(
            4).getFrame();
        int colY = groupRect.getHeight();
	Rect r = new Rect(groupRect);
	GroupBox box;
	
	// remove current contents of the scrollview and set delta
	sv.removeAllChildren();
	// The scroll step equals one row's height, so each scroll moves by one entry.
	sv.setScrollDelta(colY);
	
	// create a box, imageview and set of statictexts for each entry in  
	// the photo vector
	for (int i = 0; i < newPhotos.size(); i ++)
	{
            PhotoRecord photo = (PhotoRecord) newPhotos.elementAt(i);
            box =  createGroupBoxFromPhoto(photo, groupRect,
						 imageRect,
    						 nameRect, detailRect);  
            // Rows are stacked one pixel apart. Row i starts at groupRect's top plus i*(height+1).
            r.translate(groupRect, 0, i * (colY + 1));
            box.setFrame(r);
            // Each box is inserted at child index 0 rather than appended.
            sv.addChild(box, 0);
            mBoxVector.addElement(box);
	}
	// The scroll range is recalculated once, after all rows have been added.
	sv.calcBottom();
	
	// show dialog
	alert.show();
    }
 
    
    
    /**
     When the dialog's add event arrives, add all checked groupboxes
     to the gallery.  All other events are defaulted.
     @param event - incoming event
     */
    public boolean receiveEvent(Event event)
    {
        switch (event.type) 
        {
            // This is the add event sent by the dialog loaded in addImagesDialog.
            case ResourceEvents.EVENT_IMPORT_SELECTED:
                boolean addSuccess = false; 
                int addCount = 0;
                GroupBox box = null;
                // show the import progress dialog
                DialogWindow alert = ResourceDatabase.getSysDialog(
                			 ResourceIDs.DIALOG_PROGRESS, this);
		alert.show();
			 
                // try adding all checked groupbox images
                for (int i = 0; i < mPhotoVector.size(); i ++)
                {
                    // Looks up the box by the same index as the photo, which depends on both
                    // vectors having the same length.
                    box = (GroupBox) mBoxVector.get(i);
                    if (box.getValue() == 1) 
                    {
                        addCount ++;
                        PhotoRecord p = (PhotoRecord)mPhotoVector.elementAt(i);
                        // Stops at the first failure. Photos after it are not tried and are not
                        // counted in addCount.
                        addSuccess = addOneImageToGallery(p, false);
                        if (addSuccess == false)
                            break;
                    }
                }

                // remove the progress dialog
                alert.hide();

                // put up a result alert unless nothing was checked
		if (addCount == 0)
		    return true;
		// A batch of more than one checked photo gets a plural alert; a single photo reuses the
		// single-photo alert ids used in addOneImageToGallery.
		if (addSuccess)
		{
                    if (addCount > 1)
                        ResourceDatabase.getSysAlert( 
                            ResourceIDs.ALERT_IMPORT_SUCCESS_PLURAL).show();
		    else
                        ResourceDatabase.getSysAlert( 
                            ResourceIDs.ALERT_IMPORT_SUCCESS).show();
		}
                else
                {
                    if (addCount > 1)
                        ResourceDatabase.getSysAlert( 
                            ResourceIDs.ALERT_IMPORT_FAILURE_PLURAL).show();
		    else
                        ResourceDatabase.getSysAlert( 
                            ResourceIDs.ALERT_IMPORT_FAILURE).show();
                }
		
                // alerts done
                return true;
        }
            
        // pass events to the super class
        return super.receiveEvent(event);
    }

}
