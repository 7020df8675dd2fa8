/*
 * Request that adds a review id to the project-scoped context of RelateProject.
 */
package kd.dcs.dcsplat.common.request;

public class AcknowledgeApiRequest extends RelateProject {
    private Long reviewId;

    public AcknowledgeApiRequest() {
    }

    /**
     * Copies the caller's context values through RelateProject; projectId and reviewId start null
     * until set.
     */
    public AcknowledgeApiRequest(RequestBody requestBody) {
        super(requestBody);
    }

    public Long getReviewId() {
        return reviewId;
    }

    public void setReviewId(Long reviewId) {
        this.reviewId = reviewId;
    }
}
