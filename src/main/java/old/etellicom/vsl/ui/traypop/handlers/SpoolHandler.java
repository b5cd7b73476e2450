/*
 * Listens to spool job events and raises a traypop through the shared manager when a non-null
 * job's status becomes 7 or 8. Deleted jobs are only logged, and other job and document events are
 * ignored. getUserID returns the local user's id.
 */
package old.etellicom.vsl.ui.traypop.handlers;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.fax.ISpoolListener;
import evralio.vsl.backend.fax.SpoolDocument;
import evralio.vsl.backend.fax.SpoolJob;

import old.etellicom.vsl.ui.traypop.ITraypopManager;

public class SpoolHandler implements ISpoolListener {

    private ITraypopManager manager;

    public SpoolHandler(ITraypopManager manager) {
        this.manager = manager;
    }

    @Override
    public void jobAdded(SpoolJob job) {
    }

    @Override
    public void jobStateChanged(SpoolJob job, int oldstatus, int status) {
        // Only the new status is checked; oldstatus is ignored, so a repeated change to 7 or 8
        // shows the traypop again.
        if (job != null && (status == 8 || status == 7)) {
            manager.showSpoolJobTraypop(job);
        }
    }

    @Override
    public void jobDeleted(SpoolJob job) {
        if (job != null) {
            Controller.getInstance().getLogger().LogStandard(getClass(), "jobDeleted", "job id:" + job.get_jobID());
        }
    }

    @Override
    public void documentAdded(SpoolJob job, SpoolDocument document) {
    }

    @Override
    public void documentStateChanged(SpoolJob job, SpoolDocument document, int oldstatus, int status) {
    }

    @Override
    public void documentDeleted(SpoolJob job, SpoolDocument document) {
    }

    @Override
    public void contactInfoUpdated(SpoolDocument document) {
    }

    @Override
    public void contactInfoUpdated(SpoolJob job) {
    }

    @Override
    public long getUserID() {
        return Controller.getInstance().getUserManager().getLocalUser().getUserID();
    }
}
