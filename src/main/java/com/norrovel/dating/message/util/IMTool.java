/*
 * Helpers for chat messages. generateIMImage pulls the image messages out of a message list as
 * Picture objects. Two checks classify message bodies by a leading '<' or "<img". Two overloads
 * copy an IMUser or an IMUserBean into a UserProfileItemBean using the same steps.
 */
package com.norrovel.dating.message.util;

import android.text.TextUtils;

import com.am.utility.utils.ListUtil;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.IMUserBean;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.model.Picture;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IMTool {
	
	/** 生成照片 **/
	public static List<Picture> generateIMImage(List<Msg> msgList) {
		List<Picture> pictures = new ArrayList<Picture>();
		// When ListUtil.isEmpty reports the list empty, an empty list is returned; messages of any
		// type other than IMAGE are skipped.
		if (!ListUtil.isEmpty(msgList)) {
			for (Msg msg : msgList) {
				if (MsgType.TYPE.IMAGE.toString().equals(msg.getType())) {
					// An attached Picture is reused and stamped with the message id; otherwise one
					// is built from the message, with a random UUID as its id, the body as its
					// URI, and the message's ix, iy and sender flag.
					if (msg.getPicture() != null) {
						Picture p = msg.getPicture();
						p.setMessageid(msg.getMessageid());
						pictures.add(p);
					} else {
						Picture p = new Picture();
						p.setId(UUID.randomUUID().toString());
						p.setUri(msg.getBody());
						p.setIx(msg.getIx());
						p.setIy(msg.getIy());
						p.setFromLocal(msg.getFromMe());
						p.setMessageid(msg.getMessageid());
						pictures.add(p);
					}
				}
			}
		}
		return pictures;
	}

	public static boolean isMessageImg(String str){
		// The length check before substring(0, 4) makes three-character input such as "<im" return
		// false instead of throwing.
		return str!=null&&str.length()>0&&(str.substring(0, 1).equals("<"))&&
				str.length()>3&& str.substring(0, 4).equals("<img");
	}

	public static boolean isMessageHtml(String str) {
		// Any text whose first character is '<' counts, so every string accepted by isMessageImg
		// is accepted here too.
		return !TextUtils.isEmpty(str) && str.length() > 0 && (str.substring(0, 1).equals("<"));
	}

	public static UserProfileItemBean iMUserToUserProfileItemBean(IMUser messageUser){
		UserProfileItemBean userProfileItemBean= new UserProfileItemBean();
		userProfileItemBean.setUsername(messageUser.getUsername());
		// The user id becomes a string by concatenation; the picture is set only when a photo
		// exists, otherwise the bean keeps its own default picture.
		userProfileItemBean.setUsr_id(messageUser.getUserid() + "");
		userProfileItemBean.setGender(messageUser.getGender());
		PictureBean pictureBean=new PictureBean();
		if(messageUser.getPhoto()!=null){
			pictureBean.setPicture(messageUser.getPhoto());
			userProfileItemBean.setPicture(pictureBean);
		}
		userProfileItemBean.setAge(messageUser.getAge());
		return  userProfileItemBean;

	}

	public static UserProfileItemBean iMUserToUserProfileItemBean(IMUserBean messageUser){
		UserProfileItemBean userProfileItemBean= new UserProfileItemBean();
		userProfileItemBean.setUsername(messageUser.getUsername());
		userProfileItemBean.setUsr_id(messageUser.getUserid() + "");
		userProfileItemBean.setGender(messageUser.getGender());
		PictureBean pictureBean=new PictureBean();
		if(messageUser.getPhoto()!=null){
			pictureBean.setPicture(messageUser.getPhoto());
			userProfileItemBean.setPicture(pictureBean);
		}
		userProfileItemBean.setAge(messageUser.getAge());
		return  userProfileItemBean;

	}
	
}
