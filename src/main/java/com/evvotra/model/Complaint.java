/*
 * A mutable record filled by callers through whichever setter names they use. Each name is a plain
 * alias with no conversion, so the last write through any alias of a field wins. Counts and flags
 * stay strings, so a reader that needs a number must parse the text and cope with null or
 * non-numeric values. getShareText builds its text from id at call time and so reflects a later
 * setId.
 */
package com.evvotra.model;

import java.util.ArrayList;

/**
 * One complaint or home-feed entry, all values as unparsed strings. Callers use several names for
 * one value, and each such getter or setter reaches the same field: the vote-up count, the comment
 * count, the status id (getStatus), the status title, the location (getAddress,
 * getLocationCategory), the author (setOtherUserId and setSelectedUserId change the user id read by
 * the profile screens), and the voted flag ("1"/"0", read back by getVoted). Notice and
 * complaint feed setters share the feed fields. imageUrls starts as an empty list; every other
 * value is null (false) until set, and lists are kept by reference.
 */
public class Complaint {
    /**
     * Set by setId or setComplaintId; read by getId, getComplaintId and getShareText.
     */
    private String id;
    /**
     * Kept apart from id; getWId and getDisplayId both return it.
     */
    private String wId;
    private String title;
    private String description;
    /**
     * getCategory and getCategoryName both read this.
     */
    private String category;
    private String subCategory;
    private String location;
    /**
     * Latitude and longitude stay text; a map caller must parse them and handle null when unset.
     */
    private String latitude;
    private String longitude;
    private String statusId;
    /**
     * getStatusTitle, getStatusName and getStatusText all read this title, while getStatus returns
     * the id.
     */
    private String statusTitle;
    /**
     * Only getTimeAgo reads it; the value comes back as given, with no date arithmetic here.
     */
    private String postedOn;
    /**
     * Kept apart from voted: setVoteupStatus does not change what getVoted returns.
     */
    private String voteupStatus;
    private String voted;
    private String priority;
    private String slug;
    /**
     * Five getters and four setters share this one text count; a caller that changes a vote must
     * parse it, adjust it and set it back, for example "4" read, 5 computed, "5" stored.
     */
    private String voteupCount;
    private String commentCount;
    private String userId;
    /**
     * Read by both getUserFullName and getUserName.
     */
    private String userFullName;
    /**
     * Read by getUserPicture, getUserImage and getUserImageUrl.
     */
    private String userPicture;
    private String followingStatus;
    private String userFollowers;
    private String userPostedComplaints;
    /**
     * Filled by either setFeedDescription or setNoticeDescription, so a notice and a feed entry
     * both surface through getFeedText.
     */
    private String feedText;
    private String feedType;
    private String moduleId;
    private String activityType;
    /**
     * Kept apart from userFullName; setFeedUserFullName does not change getUserName.
     */
    private String feedUserName;
    /**
     * Filled only by setNoticeAction, just as imageUrl below is filled only by setNoticeImage and
     * is separate from the imageUrls list.
     */
    private String actionUrl;
    private String imageUrl;
    /**
     * setChangingStatus, setResolving and setResolvable all write this one flag; it stays false
     * until one of them is called.
     */
    private boolean changingStatus;
    /**
     * images and imageUrls are separate lists, so setting one does not fill the other and the
     * caller must keep them in step.
     */
    private ArrayList<ComplaintImage> images;
    /**
     * Full-size picture URLs, in the same order as images.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<Comment> commentList;
    private ArrayList<UserProfile> votedUpUsers;

    /**
     * Same as new Complaint(), with every field at its default and imageUrls an empty list.
     */
    public static Complaint newInstance() {
        return new Complaint();
    }

    public String getId() {
        return id;
    }

    public String getComplaintId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setComplaintId(String id) {
        this.id = id;
    }

    public String getWId() {
        return wId;
    }

    public String getDisplayId() {
        return wId;
    }

    public void setWId(String wId) {
        this.wId = wId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryName() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getLocation() {
        return location;
    }

    public String getAddress() {
        return location;
    }

    public String getLocationCategory() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getStatus() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getStatusTitle() {
        return statusTitle;
    }

    public String getStatusName() {
        return statusTitle;
    }

    public String getStatusText() {
        return statusTitle;
    }

    public void setStatusTitle(String statusTitle) {
        this.statusTitle = statusTitle;
    }

    public String getTimeAgo() {
        return postedOn;
    }

    public void setPostedOn(String postedOn) {
        this.postedOn = postedOn;
    }

    public void setVoteupStatus(String voteupStatus) {
        this.voteupStatus = voteupStatus;
    }

    /**
     * The voted flag, "1" or "0"; the vote buttons and status menu parse it as an int.
     */
    public String getVoted() {
        // Returns null until setVoted or setVotedUp runs, and Integer.parseInt throws on null; "1"
        // parses to 1 and "0" to 0.
        return voted;
    }

    public void setVoted(String voted) {
        this.voted = voted;
    }

    /**
     * Same field as setVoted; the later call of the two wins.
     */
    public void setVotedUp(String voted) {
        this.voted = voted;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getVoteCount() {
        return voteupCount;
    }

    public String getVoteUpCount() {
        return voteupCount;
    }

    public String getVotedUpCount() {
        return voteupCount;
    }

    public String getVoteupCount() {
        return voteupCount;
    }

    public String getVoteUps() {
        return voteupCount;
    }

    public void setVoteCount(String voteupCount) {
        this.voteupCount = voteupCount;
    }

    public void setVotedUpCount(String voteupCount) {
        this.voteupCount = voteupCount;
    }

    public void setVoteupCount(String voteupCount) {
        this.voteupCount = voteupCount;
    }

    public void setVoteUps(String voteupCount) {
        this.voteupCount = voteupCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Overload chosen by argument type: a String lands in the comment count, while setComments
     * with a list fills commentList instead.
     */
    public void setComments(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOtherUserId(String userId) {
        this.userId = userId;
    }

    public void setSelectedUserId(String userId) {
        this.userId = userId;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public String getUserName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserPicture() {
        return userPicture;
    }

    public String getUserImage() {
        return userPicture;
    }

    public String getUserImageUrl() {
        return userPicture;
    }

    public void setUserPicture(String userPicture) {
        this.userPicture = userPicture;
    }

    public void setFollowingStatus(String followingStatus) {
        this.followingStatus = followingStatus;
    }

    public void setUserFollowers(String userFollowers) {
        this.userFollowers = userFollowers;
    }

    public void setUserPostedComplaints(String userPostedComplaints) {
        this.userPostedComplaints = userPostedComplaints;
    }

    public String getFeedText() {
        return feedText;
    }

    public void setFeedDescription(String feedText) {
        this.feedText = feedText;
    }

    public void setNoticeDescription(String feedText) {
        this.feedText = feedText;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public void setNoticeFeedType(String feedType) {
        this.feedType = feedType;
    }

    public void setFeedModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setNoticeModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setFeedActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getFeedUserName() {
        return feedUserName;
    }

    public void setFeedUserFullName(String feedUserName) {
        this.feedUserName = feedUserName;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setNoticeAction(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setNoticeImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The complaint's link, as AppController.shareComplaint shares it.
     */
    public String getShareText() {
        // Built on each call from id; for example, id "42" gives the fixed prefix followed by 42,
        // and with id unset string concatenation appends the text "null".
        return "https://www.civic-app.example/complaints/" + id;
    }

    public void setChangingStatus(boolean changingStatus) {
        this.changingStatus = changingStatus;
    }

    public void setResolving(boolean changingStatus) {
        this.changingStatus = changingStatus;
    }

    public void setResolvable(boolean changingStatus) {
        this.changingStatus = changingStatus;
    }

    public ArrayList<ComplaintImage> getImages() {
        return images;
    }

    public void setImages(ArrayList<ComplaintImage> images) {
        this.images = images;
    }

    /**
     * getImageUrls, getPictures and getPictureUrls return the same list object. It is the empty
     * list made at construction until setImageUrls or setPictureUrls replaces it, and setting null
     * makes all three return null.
     */
    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public ArrayList<String> getPictures() {
        return imageUrls;
    }

    public ArrayList<String> getPictureUrls() {
        return imageUrls;
    }

    /**
     * Replaces the list reference, so the earlier list, including the initial empty one, is no
     * longer held.
     */
    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setPictureUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setComments(ArrayList<Comment> commentList) {
        this.commentList = commentList;
    }

    public void setCommentList(ArrayList<Comment> commentList) {
        this.commentList = commentList;
    }

    public void setVotedUpUsers(ArrayList<UserProfile> votedUpUsers) {
        this.votedUpUsers = votedUpUsers;
    }
}
