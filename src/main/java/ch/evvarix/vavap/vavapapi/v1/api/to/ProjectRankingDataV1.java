/*
 * Holds one ranking entry: ids, display and user names, completion time and timestamp, and rank,
 * set through a full constructor or setters and read back through plain getters.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to;

/**
 * Transfer object containing data to display in the commissioning ranking.
 */
public class ProjectRankingDataV1 {

    /** Id of the project entry */
    private String id;

    /** The number used in the API for projects */
    private Integer projectId;

    /** The display name of the project */
    private String displayName;

    /** The name of the user */
    private String userName;

    /**
     * Both completion fields are boxed Long, so either can be null when built through the
     * no-argument constructor.
     */
    private Long completionTime;
    private Long completionTimestamp;
    /**
     * Kept as given; nothing here computes the rank or checks it against other entries.
     */
    private Integer rank;


    /**
     * Leaves every field null for filling through setters.
     */
    public ProjectRankingDataV1() {}

    /**
     * Several neighbouring arguments share a type, such as displayName and userName or
     * completionTime and completionTimestamp, so swapped arguments compile without error.
     */
    public ProjectRankingDataV1(String id, Integer projectId, String displayName, String userName, Long completionTime, Long completionTimestamp, Integer rank) {
        this.id = id;
        this.projectId = projectId;
        this.displayName = displayName;
        this.userName = userName;
        this.completionTime = completionTime;
        this.completionTimestamp = completionTimestamp;
        this.rank = rank;
    }


    public Long getCompletionTime() {
        return completionTime;
    }


    public Long getCompletionTimestamp() {
        return completionTimestamp;
    }


    public String getDisplayName() {
        return displayName;
    }


    public String getId() {
        return id;
    }


    public Integer getProjectId() {
        return projectId;
    }


    public Integer getRank() {
        return rank;
    }


    public String getUserName() {
        return userName;
    }


    public void setCompletionTime(Long completionTime) {
        this.completionTime = completionTime;
    }


    public void setCompletionTimestamp(Long completionTimestamp) {
        this.completionTimestamp = completionTimestamp;
    }


    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }


    public void setRank(Integer rank) {
        this.rank = rank;
    }


    public void setUserName(String userName) {
        this.userName = userName;
    }


}
