package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.Comments;
import com.cysanix.adf.photopunch.protocol.item.Openshots;
import com.cysanix.adf.photopunch.protocol.item.Toprank;
import com.cysanix.adf.utils.http.ProtocolResponse;

import java.util.ArrayList;

/**
 * Detail of one board with its owner's totals, openshots and comments. hasMoreComments and
 * userlike are 0/1 flags.
 */
public class GetDetailViewResponse extends ProtocolResponse {
    public int height;
    public int width;
    public String createdAt; 
    public int publicType; 
    public int totalCommentCount; 
    public int hasMoreComments;   // 0:false, 1:true
    public String boardid;
    public String previd; 
    public String nextid;
    public String userid;         // resource id of user profile
    public String username;       // user name of profile
    public int likeCount;         // how many people like this board
    public int userlike;          // does user like this board? 0:false, 1: true
    public int commentCount;      // comments count of this board
    public int totalLikeCount;    // total like count of this user
    public int boardCount;        // how many boards are created by the user
    public String profileImg;     // user's profile image
    public String imageUrl; 
    public String text; //타이포 텍스트
    public int diffTime;
    public ArrayList<Openshots> openshots; //해당보드에 사용된 백그라운드이미지와 스티커들
    public ArrayList<Comments> comments; //코멘트들
    public Toprank toprank;
    public int isOwner;
    public int openshotCount;
}
