/*
 * Decodes global network messages for a daemon and applies each one to the daemon's shared memory,
 * its security database, its thread server or the instance or template the message names. process
 * reads the numeric message type and hands the message to one private handler: types 201 to 221
 * each map to one handler, and any other type is only logged. Each handler reads its fields from
 * the message in a fixed order, so the sequence of getString, getInt, getByte, getBoolean and
 * getObject calls must match the layout the sender wrote. Many handlers look up a model by name in
 * memory.models or an instance by identifier through memory, and return quietly when nothing is
 * found. Every handler catches any exception and reports it through Display.error under its own
 * tag, so a malformed payload does not propagate out of process.
 */
package calrozo.daemon;

import calrozo.Template;
import calrozo.network.Message;
import calrozo.util.Display;
import calrozo.util.UDate;

/**
 * Process global network messages.
 */
public class GlobalMessage {
    /**
     * Owning daemon, used for its database and threadServer.
     */
    private Daemon daemon;
    /**
     * Taken from daemon.memory once in the constructor, so handlers keep using that same object
     * even if the daemon's field is later reassigned.
     */
    private Memory memory;

    /**
     * Creates a network messages processing for a specified daemon.
     *
     * @param theDaemon The daemon.
     */
    protected GlobalMessage(Daemon theDaemon) {
        daemon = theDaemon;
        memory = daemon.memory;
    }

    /**
     * Processes given message, considering that it is a global message.
     *
     * @param message The message to process.
     */
    protected void process(Message message) {
        // Dispatches on the type alone; the payload is left for the chosen handler to read.
        int type = message.msgType();
        switch (type) {
            case 201:
                addObserver(message);
                break;
            case 202:
                addProducer(message);
                break;
            case 203:
                addRecord(message);
                break;
            case 204:
                addTemplate(message);
                break;
            case 205:
                blockFinished(message);
                break;
            case 206:
                blockStarted(message);
                break;
            case 207:
                broadcast(message);
                break;
            case 208:
                delInstance(message);
                break;
            case 209:
                delProducer(message);
                break;
            case 210:
                delRecord(message);
                break;
            case 211:
                delTemplate(message);
                break;
            case 212:
                getBlock(message);
                break;
            case 213:
                kill(message);
                break;
            case 214:
                multiBlocks(message);
                break;
            case 215:
                newInstance(message);
                break;
            case 216:
                resume(message);
                break;
            case 217:
                setBlock(message);
                break;
            case 218:
                setShared(message);
                break;
            case 219:
                suspend(message);
                break;
            case 220:
                updPriority(message);
                break;
            case 221:
                updRecord(message);
                break;
            default:
                // An unknown type changes no state and reads no payload.
                Display.error("Unknown global message type " + type);
        }
    }

    private void addObserver(Message message) {
        try {
            // Payload order: observer name, then delay as an int.
            String observer = message.getString();
            int delay = message.getInt();
            memory.observers.add(Observer.New(memory, observer, delay));
            Display.info("Observation registered from "
                    + observer + ".");

        } catch (Exception e) {
            Display.error("addObserver", e);
        }
    }

    private void addProducer(Message message) {
        try {
            String name = message.getString();
            String host = message.getString();
            // mode only changes the log wording: 5 is reported as a producer, any other value as a
            // sender.
            byte mode = message.getByte();
            Model model = (Model) memory.models.get(name);
            // A producer for an unknown template is dropped before any state changes or Stream
            // call.
            if (model == null) {
                return;
            }
            // Locking the model orders this update to its producers map with other code that
            // synchronizes on the same model. Each host maps to an empty string, so the map acts
            // as a set of hosts and a repeated host just overwrites its entry.
            synchronized (model) {
                model.producers.put(host, "");
                if (mode == 5) {
                    Display.info("Producer '"
                            + name + "' plugged on "
                            + host + ".");
                } else {
                    Display.info("Sender '"
                            + name + "' plugged on "
                            + host + ".");
                }
            }
            // Stream is notified after the host is recorded, outside the model lock.
            Stream.addProducer(model, host);
        } catch (Exception e) {
            Display.error("addProducer", e);
        }
    }

    private void addRecord(Message message) {
        try {
            // The whole record travels as one string; a null return from the database counts as
            // failure.
            if (daemon.database.addRecord(message.getString()) != null) {
                Display.info("Security record "
                        + "added.");
            } else {
                Display.error("Adding record.");
            }
        } catch (Exception e) {
            Display.error("addRecord", e);
        }
    }

    private void addTemplate(Message message) {
        try {
            // Field order: owner, name, minBlocks, maxBlocks, nbArgs, isStatic.
            String owner = message.getString();
            String name = message.getString();
            int minBlocks = message.getInt();
            int maxBlocks = message.getInt();
            int nbArgs = message.getInt();
            boolean isStatic = message.getBoolean();
            Model model = (Model) memory.models.get(name);
            // A name already present in memory.models is ignored, so repeated announcements keep
            // the first model.
            if (model != null) {
                return; // already known
            }
            // Building and registering the model happen under the lock on memory.models, so other
            // code synchronizing on that map sees the addition as one step.
            synchronized (memory.models) {
                model = Model.New(new Template(name, minBlocks, maxBlocks,
                        nbArgs, isStatic), owner);
                memory.addTemplate(model);
                Display.info("Template '"
                        + model.template.getPublicName()
                        + "' received.");
            }
        } catch (Exception e) {
            Display.error("addTemplate", e);
        }
    }

    private void blockFinished(Message message) {
        try {
            // The requester, instance, segment and block number are passed unchanged to
            // threadServer.stopRequest; blockStarted reads the same four fields plus a host.
            String requester = message.getString();
            String instance = message.getString();
            String segment = message.getString();
            int blockNumber = message.getInt();
            daemon.threadServer.stopRequest(requester,
                    instance, segment, blockNumber);
        } catch (Exception e) {
            Display.error("blockFinished", e);
        }
    }

    private void blockStarted(Message message) {
        try {
            String requester = message.getString();
            String instance = message.getString();
            String segment = message.getString();
            int blockNumber = message.getInt();
            String host = message.getString();
            daemon.threadServer.startRequest(requester,
                    instance, segment, blockNumber, host);
        } catch (Exception e) {
            Display.error("blockStarted", e);
        }
    }

    private void broadcast(Message message) {
        try {
            String identifier = message.getString();
            String msg = message.getString();
            // Text for an instance this daemon does not hold is dropped rather than passed to
            // Duplex.
            if (memory.getInstance(identifier) == null) {
                return; // unknown instance
            }
            Duplex.receivedMessage(identifier, msg);
        } catch (Exception e) {
            Display.error("broadcast", e);
        }
    }

    private void delInstance(Message message) {
        try {
            String identifier = message.getString();
            Instance instance = memory.getInstance(identifier);
            memory.deleteInstance(instance);
        } catch (Exception e) {
            Display.error("delInstance", e);
        }
    }

    private void delProducer(Message message) {
        try {
            String name = message.getString();
            String host = message.getString();
            byte mode = message.getByte();
            // As in addProducer, mode 5 only selects the word Producer in the log.
            Model model = (Model) memory.models.get(name);
            if (model != null) {
                model.producers.remove(host);
                if (mode == 5) {
                    Display.info("Producer '"
                            + name + "' unplugged on "
                            + host + ".");
                } else {
                    Display.info("Sender '"
                            + name + "' unplugged on "
                            + host + ".");
                }
            }
            // This call sits after the if block, so it runs whether or not the template was found.
            Stream.delProducer(model, host);
        } catch (Exception e) {
            Display.error("delProducer", e);
        }
    }

    private void delRecord(Message message) {
        try {
            if (daemon.database.delRecord(message.getString())) {
                Display.info("Security record deleted.");
            } else {
                Display.error("Deleting record.");
            }
        } catch (Exception e) {
            Display.error("delRecord", e);
        }
    }

    private void delTemplate(Message message) {
        try {
            String name = message.getString();
            Model model = (Model) memory.models.get(name);
            if (model != null) {
                // Producers are cleared before the model is removed from memory; an unknown name
                // does nothing.
                model.producers.clear();
                memory.deleteTemplate(model);
                Display.info("Template '" + name
                        + "' undeclared.");
            }
        } catch (Exception e) {
            Display.error("delTemplate", e);
        }
    }

    private void getBlock(Message message) {
        try {
            String requester = message.getString();
            String instance = message.getString();
            String segment = message.getString();
            int blockNumber = message.getInt();
            // The argument count comes before the arguments. A count of 2 makes the loop read
            // exactly two more strings into args[0] and args[1], and a count of 0 reads none. A
            // negative count throws NegativeArraySizeException, which the catch logs.
            String[] args = new String[message.getInt()];
            for (int i = 0; i < args.length; i++) {
                args[i] = message.getString();
            }
            daemon.threadServer.addRequest(requester,
                    instance, segment, blockNumber, args);
        } catch (Exception e) {
            Display.error("getBlock", e);
        }
    }

    private void kill(Message message) {
        try {
            String iid = message.getString();
            // abort is only called on an instance this daemon holds; resume and suspend below
            // follow the same rule.
            Instance instance = memory.getInstance(iid);
            if (instance != null) {
                instance.abort();
            }
        } catch (Exception e) {
            Display.error("kill", e);
        }
    }

    private void multiBlocks(Message message) {
        try {
            String identifier = message.getString();
            int first = message.getInt();
            int last = message.getInt();
            String res = message.getString();
            Instance inst = memory.getInstance(identifier);
            if (inst == null) {
                return; // unknown instance
            }
            // Both ends are inclusive. With 10 blocks, first 3 and last 9 pass; last 10 or first
            // -1 is rejected.
            if ((first < 0) || (last >= inst.getNbBlocks())) {
                return; // bad block reference
            }
            Display.info("Defining bloc " + first + " to " + last
                    + " in instance " + identifier + ".");
            // Every block from first to last gets status 2 with the same result string; if first
            // exceeds last, the loop sets nothing.
            for (int i = first; i <= last; i++) {
                inst.setBlock(i, (byte) 2, res);
            }
        } catch (Exception e) {
            Display.error("multiBlocks", e);
        }
    }

    private void newInstance(Message message) {
        try {
            String iid = message.getString();
            byte mode = message.getByte();
            String requester = message.getString();
            String username = message.getString();
            // A duplicate identifier is rejected before the block count is read, so the remaining
            // fields stay unread and no instance is created.
            if (memory.getInstance(iid) != null) {
                return; // not unique
            }
            int nbTasks = message.getInt();
            Instance inst = Instance.New(iid);
            inst.mode = mode;
            inst.setRequester(requester);
            inst.userName = username;
            Display.info("Instance " + iid + " received.");
            inst.setNbBlocks(nbTasks);
            // A true flag suspends the instance before it is registered in memory.
            if (message.getBoolean() == true) {
                inst.suspend();
            }
            // begin arrives as a serialized object and is cast to UDate; an object of any other
            // type throws and is logged.
            inst.begin = (UDate) message.getObject();
            // Mode 6 carries a model name and arguments and takes its classes from a locally known
            // model. Every other mode carries the classes inside the message.
            if (mode == 6) {
                inst.modelName = message.getString();
                inst.setArgs((String[]) message.getObject());
                // The key joins the model name and the argument count: name "sort" with 3
                // arguments looks up "sort_3".
                Model model = (Model) memory.models.get(inst.modelName + "_"
                        + inst.args.length);
                if (model != null) {
                    // initializeInstance runs only when the model has producer classes. A failed
                    // loadClasses is logged, and initialization still proceeds.
                    if (model.getProducerNbClass() > 0) {
                        if (!inst.loadClasses(model)) {
                            Display.error("loading class for "
                                    + iid + ".");
                        }
                        inst.initializeInstance();
                    }
                }
            } else {
                // Mode 14 adds a model name before the class list.
                if (mode == 14) {
                    inst.modelName = message.getString();
                }
                Display.info("Loading classes for " + iid + ".");
                // Each class entry is three fields in order: a name string, a byte array sent as
                // an object, and a boolean.
                int nbClass = message.getInt();
                for (int i = 0; i < nbClass; i++) {
                    inst.addClass(message.getString(),
                            (byte[]) message.getObject(),
                            message.getBoolean());
                }
                inst.setArgs((String[]) message.getObject());
                inst.initializeInstance();
            }
            // If any read or cast above throws, this line is skipped and the instance never
            // reaches memory.
            memory.addInstance(inst);
        } catch (Exception e) {
            Display.error("newInstance", e);
        }
    }

    private void resume(Message message) {
        try {
            String identifier = message.getString();
            Instance instance = memory.getInstance(identifier);
            if (instance != null) {
                instance.resume();
            }
        } catch (Exception e) {
            Display.error("resume", e);
        }
    }

    private void setBlock(Message message) {
        // result stays null unless status is 2, the only status whose message carries a result
        // string.
        String result = null;
        try {
            String host = message.getString();
            String identifier = message.getString();
            int block = message.getInt();
            byte status = message.getByte();
            if (status == 2) {
                result = message.getString();
            }
            Instance inst = memory.getInstance(identifier);
            if (inst != null) {
                // Status -3 registers the block against the sending host; every other status
                // removes that host's registration for the block.
                if (status == -3) {
                    memory.registerBlock(host, inst, block);
                } else {
                    memory.unregisterBlock(host, identifier, block);
                }
                // The instance's block state is updated after the registration change, using the
                // same status and result.
                inst.setBlock(block, status, result);
            }
        } catch (Exception e) {
            Display.error("setBlock", e);
        }
    }

    private void setShared(Message message) {
        int i = 0;
        try {
            String identifier = message.getString();
            String name = message.getString();
            String value = message.getString();
            Instance instance = memory.getInstance(identifier);
            if (instance == null) {
                return; // unknown instance
            }
            // Each shared variable is a name/value pair. The first entry whose name matches gets
            // the new value, and setting i to the array length ends the loop.
            for (; i < instance.sharedVariable.length; i++) {
                if (instance.sharedVariable[i][0].equals(name)) {
                    instance.sharedVariable[i][1] = value;
                    i = instance.sharedVariable.length;
                }
            }
            // Duplex is notified whether or not a matching name was found.
            Duplex.setShared(identifier, name, value);
        } catch (Exception e) {
            Display.error("setShared", e);
        }
    }

    private void suspend(Message message) {
        try {
            String identifier = message.getString();
            Instance instance = memory.getInstance(identifier);
            if (instance != null) {
                instance.suspend();
            }
        } catch (Exception e) {
            Display.error("processSuspend", e);
        }
    }

    private void updPriority(Message message) {
        try {
            String iid = message.getString();
            Instance inst = memory.getInstance(iid);
            if (inst != null) {
                // The new priority int is read only when the instance exists, and is then passed
                // to memory.changeQueue.
                memory.changeQueue(inst, message.getInt());
            }
        } catch (Exception e) {
            Display.error("updPriority", e);
        }
    }

    private void updRecord(Message message) {
        try {
            // As with delRecord, the database reports success as a boolean for the record string.
            if (daemon.database.updateRecord(message.getString())) {
                Display.info("Security record updated.");
            } else {
                Display.error("Updating record.");
            }
        } catch (Exception e) {
            Display.error("updateRecord", e);
        }
    }
}
