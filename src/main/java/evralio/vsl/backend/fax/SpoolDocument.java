package evralio.vsl.backend.fax;

/**
 * A document of a spool job, as the spool listeners name it. Nothing reads its details.
 */
public class SpoolDocument {
}
