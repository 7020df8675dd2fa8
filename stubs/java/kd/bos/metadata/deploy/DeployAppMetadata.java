/* Stand-in for the host platform's deployed app metadata (.app/.appx files); not the host's code. */
package kd.bos.metadata.deploy;

public class DeployAppMetadata extends DeployMetadata {
}
