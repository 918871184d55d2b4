package jp.melvoza.amebasp.core.platform.profile.image;

import java.io.Serializable;
import java.util.List;

/**
 * GetImagesResult.
 * 
 */
public class GetImagesResult implements Serializable {

	/**
	 * serial version uid.
	 */
	private static final long serialVersionUID = 1L;

	/** melvozaId */
	private String melvozaId = null;
	
	/** profileImages */
	private List profileImages = null;

	/**
	 * May be null when the response had no "melvozaId".
	 */
	public String getMelvozaId() {
		return melvozaId;
	}

	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	/**
	 * This is an untyped list; when filled by getImages it holds ProfileImageDto items.
	 */
	public List getProfileImages() {
		return profileImages;
	}

	/**
	 * The list is stored by reference, so later changes by the caller show up here.
	 */
	public void setProfileImages(List profileImages) {
		this.profileImages = profileImages;
	}
}
