package calrozo.onode;

import calrozo.network.Message;
import calrozo.network.Receiver;
import calrozo.util.Display;
import calrozo.util.UDate;
import calrozo.util.Util;

import java.util.Hashtable;

/**
 * Classe qui gere les messages recus sur le port de la SO Node.
 */
public class Listener extends Receiver {
    // Informations recues sur les jobs.
    private Hashtable alias; // Les associations d'adresses IP.
    /**
     * Read from STATS_SO_TASK_IDLE; processStatistics divides it by 1000 to show it in seconds.
     */
    private long idleTime; // Temps entre deux automates locaux.
    private Hashtable insts; // Les instances de job a afficher.

    // Informations recues sur les modeles de calcul.
    private Hashtable models; // Les modeles de calculs.

    // Autres informatins recues.
    private SONode sONode; // La fenetre associee.
    /**
     * Comma-separated node names with aliases applied, ending with "."; empty until a topology
     * arrives.
     */
    private String topology; // La liste des noeuds de la topologie.

    /**
     * Create the receiving socket.
     * 
     * @Param theForm La fenetre associee.
     * @param thePort Le numero du port utilise.
     *
     */
    protected Listener(SONode theForm, int thePort) {
        super(thePort);
        sONode = theForm;
        alias = new Hashtable();
        idleTime = 0;
        insts = new Hashtable();
        models = new Hashtable();
        topology = "";
    }

    /**
     * Destroy all data in listener.
     *
     */
    protected void clear() {
        // Initialisation of the topology and data tables.
        topology = "";
        // Aliases and idleTime survive a clear; only the topology, instances and models are reset.
        insts.clear();
        models.clear();
    }

    /**
     * A connection has been lost.
     * 
     * @param remoteHost L'hote distant.
     */
    protected void connectionLost(String remoteHost) {
        // A null host leaves the connection state unchanged.
        if (remoteHost == null) return;

        // Loose connection with Scheduler.
        sONode.unvalidateConnection();
    }

    /**
     * Retourne l'alias d'une adresse.
     * 
     * @param theNode L'adresse souhaitee.
     * @return L'alias correspondant (theNode si aucune alias trouve).
     */
    protected String getAlias(String theNode) {
        String name; // Le nom du noeud.
        String port; // La partie port eventuelle du noeud.
        // Only the first ":" splits. The test is > 0, so a leading ":" is not a separator and the
        // whole string is looked up as a name.
        if (theNode.indexOf(":") > 0) {
            name = theNode.substring(0, theNode.indexOf(":"));
            // The port part keeps its colon, so "n1:4000" with alias "alpha" becomes "alpha:4000".
            port = theNode.substring(theNode.indexOf(":"), theNode.length());
        } else {
            name = new String(theNode);
            port = "";
        }

        try {
            String result = (String) alias.get(name);
            // A missing or empty alias returns the address exactly as given, port included.
            if (result == null || result.equals("")) return theNode;
            return new String(result + port);

        } catch (Exception e) { return theNode; }

    } // getAlias

    /**
     * A received message has been read.
     * 
     * @param remoteHost L'hote distant.
     * @param message    Le message recu.
     */
    protected void processMessage(String remoteHost, Message message) {
        // Messages without a known sender are dropped before their type is read.
        if (remoteHost == null) return;

        int type = message.msgType();

        // An exception from any handler is reported with the sender and the rest of the message is
        // abandoned; types not listed are ignored.
        try {
            switch (type) {
                case 301:
                    processAddInstance(message);
                    break;
                case 302:
                    processAddNode(message);
                    break;
                case 303:
                    processAddProducer(message);
                    break;
                case 305:
                    processAddTemplate(message);
                    break;
                case 306:
                    processTaskStatus(message);
                    break;
                case 307:
                    processDelInstance(message);
                    break;
                case 308:
                    processDelProducer(message);
                    break;
                case 310:
                    processDelTemplate(message);
                    break;
                case 315:
                    processStatistics(message);
                    break;
                case 316:
                    processTopology(message);
                    break;
                default:
            } // switch

        } catch (Exception e) { Display.error("Broken message received from " + remoteHost, e); }
    } // processMessage

    /**
     * Processing for a REGISTER_ANSWER.
     * 
     * @param answer Le message de reponse
     */
    protected void processRegisterAnswer(Message answer) {

        // Fields are read by position, so the reads below must follow the sender's order exactly;
        // one missing or extra read shifts every later field.
        try {
            // Traitement de la table des instances.
            int nbTasks;
            // Each instance record starts with its task count, and a count of -5698 ends the list
            // instead, so the count is read before the id.
            for (nbTasks = answer.getInt(); nbTasks != -5698; nbTasks = answer.getInt()) {
                String iid = answer.getString();
                InstItem inst = (InstItem) insts.get(iid);
                if (inst == null) {
                    inst = InstItem.New(iid);
                    insts.put(Util.StringNew(iid), inst);
                    sONode.jTInst.addInstance(inst);
                }

                inst.setNbTask(nbTasks);
                inst.className = answer.getString();
                inst.setArgs((String[]) answer.getObject());
                inst.mode = answer.getByte();
                // Only mode 13 carries the two block bounds; for other modes those ints are not in
                // the stream.
                if (inst.mode == 13) {
                    inst.minBlocks = answer.getInt();
                    inst.maxBlocks = answer.getInt();
                }

                inst.username = answer.getString();
                inst.status = answer.getByte();
                inst.begin = (UDate) answer.getObject();
                inst.priority = answer.getInt();
                // An end date follows only for statuses 3 and -2.
                if (inst.status == 3 || inst.status == -2) inst.setEnd((UDate) answer.getObject());
                inst.nbLocalTask = answer.getInt();
                inst.nbDuplicate = answer.getInt();
                // One status byte per task, nbTasks of them.
                for (int i = 0; i < nbTasks; i++) {
                    inst.setTask(i, answer.getByte());
                }
                inst.localLength = answer.getLong();
            }

            // Traitement de la table des modeles.
            for (nbTasks = answer.getInt(); nbTasks != -5698; nbTasks = answer.getInt()) {
                String iid = answer.getString();
                ModelItem model = (ModelItem) models.get(iid);
                if (model == null) {
                    model = ModelItem.New(iid);
                    models.put(Util.StringNew(iid), model);
                    sONode.jTModel.addModel(model);
                }
                model.minBlocks = answer.getInt();
                model.maxBlocks = answer.getInt();
                model.isStatic = answer.getBoolean();
                // nbTasks is reused as the node count; the loop update reads a fresh int, so the
                // -5698 test still sees the next record's first field.
                nbTasks = answer.getInt();
                for (int i = 0; i < nbTasks; i++)
                    model.addNode(answer.getString());
            }

            // Traitement des alias.
            while (answer.getBoolean()) {
                // Arguments are evaluated left to right, so the first string is the key and the
                // second its alias.
                alias.put(answer.getString(), answer.getString());
            }

            // Traitement de la topologie.
            String string;
            // Aliases are loaded just above, so these names resolve. Three nodes give "a, b, c.";
            // zero nodes give ".".
            int nbNodes = answer.getInt();
            if (nbNodes > 0)
                string = getAlias(answer.getString());
            else
                string = "";
            for (int i = 1; i < nbNodes; i++)
                string += ", " + getAlias(answer.getString());
            topology = new String(string + ".");
        }

        catch (Exception e) {
            Display.error("Listener.processRegisterAnswer", e);
            // Fields read before a failure stay applied, but the tables and topology are not
            // refreshed.
            return;
        }

        sONode.updateMainTables();
        // Modification des informations topologiques.
        if (sONode.jTATopology != null) sONode.jTATopology.setText(topology);

    } // processRegisterAnswer

    /**
     * Processing for an ADD_INSTANCE.
     * 
     * @param message Le message du noeud.
     */
    private void processAddInstance(Message message) {
        try {
            String iid = message.getString();
            InstItem inst = (InstItem) insts.get(iid);
            if (inst == null) {
                inst = InstItem.New(iid);
                insts.put(Util.StringNew(iid), inst);
                sONode.jTInst.addInstance(inst);
            }
            inst.className = message.getString();
            inst.setArgs((String[]) message.getObject());
            inst.mode = message.getByte();
            if (inst.mode == 13) {
                inst.minBlocks = message.getInt();
                inst.maxBlocks = message.getInt();
                // In mode 13 the task count is maxBlocks and no separate count is sent; otherwise
                // one int is read for it.
                inst.setNbTask(inst.maxBlocks);
            } else
                inst.setNbTask(message.getInt());
            inst.username = message.getString();
            inst.begin = (UDate) message.getObject();
            inst.priority = message.getInt();
        } catch (Exception e) {
            Display.error("Listener.processAddInstance", e);
            return;
        }
        sONode.updateMainTables();
    } // processAddInstance

    /**
     * Processing for an ADD_NODE.
     * 
     * @param message Le message du noeud.
     */
    private void processAddNode(Message message) {
        try {
            String node = message.getString();
            String name = message.getString();
            // Only stores the alias; names already placed in the topology text or model node lists
            // are not rewritten.
            alias.put(node, name);
        } catch (Exception e) { Display.error("Listener.processAddNode", e); }
    } // processAddNode

    /**
     * Processing for an ADD_PRODUCER.
     * 
     * @param message Le message du noeud.
     */
    private void processAddProducer(Message message) {
        try {
            String name = message.getString();
            ModelItem model = (ModelItem) models.get(name);
            if (model == null) {
                model = ModelItem.New(name);
                models.put(Util.StringNew(name), model);
                sONode.jTModel.addModel(model);
            }
            // The node is stored under its alias at the time it is added; processDelProducer
            // removes by the same resolved string.
            model.addNode(getAlias(message.getString()));
        } catch (Exception e) {
            Display.error("Listener.processAddProducer", e);
            return;
        }
        sONode.updateMainTables();
    } // processAddProducer

    /**
     * Processing for an ADD_TEMPLATE.
     * 
     * @param message Le message du noeud.
     */
    private void processAddTemplate(Message message) {
        try {
            String name = message.getString();
            ModelItem model = (ModelItem) models.get(name);
            if (model == null) {
                model = ModelItem.New(name);
                models.put(Util.StringNew(name), model);
                sONode.jTModel.addModel(model);
            }
            model.minBlocks = message.getInt();
            model.maxBlocks = message.getInt();
            model.isStatic = message.getBoolean();
        } catch (Exception e) {
            Display.error("Listener.processAddTemplate", e);
            return;
        }
        sONode.updateMainTables();
    } // processAddTemplate

    /**
     * Processing for a DEL_INSTANCE.
     * 
     * @param message Le message du noeud.
     */
    private void processDelInstance(Message message) {
        try {
            String iid = message.getString();
            InstItem inst = (InstItem) insts.get(iid);
            if (inst != null) {
                insts.remove(iid);
                sONode.jTInst.deleteInstance(inst);
            }
        } catch (Exception e) {
            Display.error("Listener.processDelInstance", e);
            return;
        }
        sONode.updateMainTables();
    } // processDelInstance

    /**
     * Processing for a DEL_PRODUCER.
     * 
     * @param message Le message du noeud.
     */
    private void processDelProducer(Message message) {
        try {
            String name = message.getString();
            ModelItem model = (ModelItem) models.get(name);
            if (model != null) {
                model.deleteNode(getAlias(message.getString()));
            }
        } catch (Exception e) {
            Display.error("Listener.processDelProducer", e);
            return;
        }
        sONode.updateMainTables();
    } // processDelProducer

    /**
     * Processing for a DEL_TEMPLATE.
     * 
     * @param message Le message du noeud.
     */
    private void processDelTemplate(Message message) {
        try {
            String name = message.getString();
            ModelItem model = (ModelItem) models.get(name);
            if (model != null) {
                models.remove(name);
                sONode.jTModel.delModel(model);
            }
        } catch (Exception e) {
            Display.error("Listener.processDelTemplate", e);
            return;
        }
        sONode.updateMainTables();
    } // processDelTemplate

    /**
     * Processing for a STATS_SO_TASK_IDLE.
     * 
     * @param message Le message du noeud.
     */
    private void processStatistics(Message message) {

        try {
            // idleTime is updated even when the instance is unknown; the remaining fields are then
            // left unread.
            idleTime = message.getLong();
            String iid = message.getString();
            InstItem inst = (InstItem) insts.get(iid);
            if (inst != null) {
                inst.priority = message.getInt();
                inst.nbLocalTask = message.getInt();
                inst.nbDuplicate = message.getInt();
                byte status = message.getByte();
                inst.status = status;
                // As in the register answer, an end date follows only for statuses 3 and -2.
                if (status == 3 || status == -2) inst.setEnd((UDate) message.getObject());
                inst.localLength = message.getLong();
            }
        } catch (Exception e) {
            Display.error("Listener.processStatistics", e);
            return;
        }
        sONode.updateMainTables();
        // Integer division truncates: 2500 shows as "2 s".
        if (sONode.jLIdleTime != null) sONode.jLIdleTime.setText(idleTime / 1000 + " s");
    } // processStatistics

    /**
     * Processing for a STATS_SO_TASK_STATUS.
     * 
     * @param message Le message du noeud.
     */
    private void processTaskStatus(Message message) {

        try {
            String iid = message.getString();
            InstItem inst = (InstItem) insts.get(Util.StringNew(iid));
            if (inst != null) {
                // The task index is read before the status byte because arguments are evaluated
                // left to right.
                inst.setTask(message.getInt(), message.getByte());
                inst.status = message.getByte();
                inst.localLength = message.getLong();
            }
        } catch (Exception e) {
            Display.error("Listener.processTaskStatus", e);
            return;
        }
        sONode.updateMainTables();
    } // processTaskStatus

    /**
     * Processing for a STATS_SO_TOPOLOGY.
     * 
     * @param message Le message du noeud.
     */
    private void processTopology(Message message) {
        try {
            String string;
            int nbNodes = message.getInt();
            if (nbNodes > 0)
                string = getAlias(message.getString());
            else
                string = "";
            for (int i = 1; i < nbNodes; i++)
                string += ", " + getAlias(message.getString());
            // Same format as in processRegisterAnswer: "a, b." or "." when empty.
            topology = new String(string + ".");
        } catch (Exception e) {
            Display.error("Listener.processTopology", e);
            return;
        }

        // Modification des informations topologiques.
        if (sONode.jTATopology != null) sONode.jTATopology.setText(topology);
    } // processTopology
}
