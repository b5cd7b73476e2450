package evralio.vsl.backend.fax;

/**
 * A job of the local user in the server's fax spooler (a row of tblspooljobs), with its status.
 */
public class SpoolJob {

	private final int jobID;
	int status;

	SpoolJob(int jobID, int status) {
		this.jobID = jobID;
		this.status = status;
	}

	public int get_jobID() {
		return jobID;
	}
}
