/*
 * Stand-in for the SNMP agent of a monitored device (and of a Kemp load balancer): an SNMP4J
 * agent on localhost that answers GET and GETNEXT (so walks) of SNMP v1 and v2c requests that
 * carry its community, from a data file of "<oid> <type> <value>" lines (type s text, i integer,
 * t timeticks, o object id; # starts a comment). The file is read again when it changes.
 * Settings (conf/serverparameters.conf or -D): SNMP_AGENT_PORT (UDP), SNMP_AGENT_COMMUNITY and
 * SNMP_AGENT_DATA (the data file, relative to the server's home).
 * Start: mvn -q compile exec:java -Dexec.mainClass=standin.snmp.SnmpAgent
 */
package standin.snmp;

import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpAgent implements CommandResponder {

	private static final Logger LOGGER = Logger.getLogger(SnmpAgent.class.getName());

	private final String community;
	private final Path dataFile;
	private FileTime loadedTime;
	private TreeMap<OID, Variable> objects = new TreeMap<>();
	private Snmp snmp;
	private int port;

	public SnmpAgent(String community, Path dataFile) {
		this.community = community;
		this.dataFile = dataFile;
	}

	public static void main(String[] args) throws Exception {
		SnmpAgent agent = new SnmpAgent(NmsUtil.getParameter("SNMP_AGENT_COMMUNITY"), Paths.get(FileConstants.HOME_DIR, NmsUtil.getParameter("SNMP_AGENT_DATA")).normalize());
		int port = agent.start(Integer.parseInt(NmsUtil.getParameter("SNMP_AGENT_PORT")));
		LOGGER.info("SNMP agent listening on udp:127.0.0.1/" + port + " with data from " + agent.dataFile);
		Thread.currentThread().join();
	}

	/** Listens on the UDP port of localhost (0 for any free one) and returns the port. */
	public int start(int port) throws IOException {
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getLoopbackAddress(), port));
		snmp = new Snmp(transport);
		snmp.addCommandResponder(this);
		snmp.listen();
		this.port = transport.getListenAddress().getPort();
		return this.port;
	}

	public void stop() throws IOException {
		snmp.close();
	}

	@Override
	public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
		PDU request = event.getPDU();
		if (request == null || !community.equals(new String(event.getSecurityName(), StandardCharsets.UTF_8))) {
			return;
		}
		TreeMap<OID, Variable> data = load();
		PDU response = new PDU();
		response.setType(PDU.RESPONSE);
		response.setRequestID(request.getRequestID());
		for (int i = 0; i < request.size(); i++) {
			OID oid = request.get(i).getOid();
			// Every type but GET takes the GETNEXT branch, including GETBULK and SET, so each
			// binding gets exactly one following object and nothing is written; a standard agent
			// returns up to max-repetitions objects per repeater for GETBULK and stores the values
			// of a SET.
			Map.Entry<OID, Variable> next = request.getType() == PDU.GET ? null : data.higherEntry(oid);
			VariableBinding answer = request.getType() == PDU.GET ? new VariableBinding(oid, data.getOrDefault(oid, Null.noSuchObject))
					: next == null ? new VariableBinding(oid, Null.endOfMibView) : new VariableBinding(next.getKey(), next.getValue());
			if (answer.getVariable().isException() && event.getMessageProcessingModel() == MPv1.ID && response.getErrorStatus() == PDU.noError) {
				response.setErrorStatus(PDU.noSuchName);
				response.setErrorIndex(i + 1);
				answer = request.get(i);
			}
			response.add(answer);
		}
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(), event.getSecurityName(),
					event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
			event.setProcessed(true);
		} catch (MessageException e) {
			LOGGER.log(Level.WARNING, "Cannot answer " + event.getPeerAddress(), e);
		}
	}

	/** The objects of the data file, read again when the file has changed since the last read. */
	private synchronized TreeMap<OID, Variable> load() {
		try {
			FileTime modified = Files.getLastModifiedTime(dataFile);
			if (!modified.equals(loadedTime)) {
				TreeMap<OID, Variable> read = new TreeMap<>();
				for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
					String[] parts = line.trim().split("\\s+", 3);
					if (parts.length == 3 && !parts[0].startsWith("#")) {
						read.put(new OID(parts[0]), value(parts[1], parts[2]));
					}
				}
				objects = read;
				loadedTime = modified;
			}
		} catch (IOException | RuntimeException e) {
			LOGGER.log(Level.WARNING, "Cannot read " + dataFile + "; answering from the last data read", e);
		}
		return objects;
	}

	private static Variable value(String type, String text) {
		switch (type) {
		case "i":
			return new Integer32(Integer.parseInt(text));
		case "t":
			return new TimeTicks(Long.parseLong(text));
		case "o":
			return new OID(text);
		default:
			return new OctetString(text);
		}
	}
}
