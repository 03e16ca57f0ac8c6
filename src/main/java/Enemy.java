/*
 * Drives one enemy or boss on the stage as a small planner. think and planActions pick a state
 * from type, behavior, health and the hero's distance, and setState turns that state into a queue
 * of up to ten action codes with delays. applyAction turns the front action into a target point, a
 * timed wait or a direct jump next to the hero. Each frame, moveByFrame either counts down a
 * pending skill or calls updateState, which walks toward the target, and then checkStrikes, which
 * may schedule a skill. onAnimEnd links the steps: a finished skill replans, a finished action
 * pops the next one, and a death pays out drops and experience.
 */
import java.util.Vector;

public final class Enemy extends Battle {

    /**
     * Skill animation waiting to start once delay runs out; -1 means none is pending. Only while
     * it is -1 does moveByFrame walk and look for new strikes.
     */
    public int nextAction;
    /**
     * Frames left before nextAction plays. moveByFrame lowers it only while a skill is pending and
     * the enemy shows its idle or walk animation, and the skill starts on the step from 0 to -1.
     */
    public int delay;
    /**
     * Per-action argument taken from actionDelays. It is a wait length for some codes and a
     * vertical offset for others (32, 33 and 52 to 57).
     */
    public int actionOffset;
    /**
     * Frames left before the current action counts as done, or -1 when the action ends only on
     * reaching the target.
     */
    public int waitFrames = 0;
    /**
     * Point the enemy walks toward. applyAction resets it to the current position and then clamps
     * it into the stage bounds.
     */
    public int targetX;
    public int targetY;
    /**
     * Number of live entries at the front of actionQueue and actionDelays. setState and think
     * reset it to 0 before refilling.
     */
    public int queueCount;
    /**
     * Set when the current action is finished. It is read and cleared only in onAnimEnd, so the
     * next queued action starts at the end of the current animation loop.
     */
    public boolean actionDone;
    /**
     * Last state passed to setState. Some branches strike back only when a roll just chose state
     * 10, and 12 and 13 block strikes in tryStrike.
     */
    public int state;
    /**
     * Set by onHit and cleared by the first planActions branch that reads it. That can be the
     * frame-by-frame checkStrikes pass as well as think.
     */
    public boolean wasHit;
    public int type;
    public boolean boss;
    /**
     * Selects the second set of branches for the non-boss types 0 to 6 when it equals 1. The boss
     * types never read it.
     */
    public int behavior;
    /**
     * Paid out as reward * 10 score when the focused boss is released.
     */
    public int reward;

    /**
     * Parallel FIFO arrays, where entry i pairs an action code with its offset. Both shift left
     * together when the front entry is applied. Ten slots are enough for the longest setState
     * sequence, state 17, which uses five.
     */
    public int[] actionQueue = new int[10];
    public int[] actionDelays = new int[10];

    /**
     * Code of the action that applyAction last started, or -1 after resetState. The values 34, 41
     * and 42 change how tryStrike and moveByFrame behave.
     */
    public int actionType;
    /**
     * True from the moment a skill animation starts, or is forced by tryStrike, until onAnimEnd
     * sees it finish. While it is true, no other strike can be scheduled.
     */
    public boolean striking;
    /**
     * Shared across all enemies and only ever incremented here, once for each resetState call on a
     * boss.
     */
    public static int bossCount = 0;

    /**
     * Shared LIFO stack of released enemies, refilled by release and drained by fromPool.
     */
    private static Vector pool = new Vector();

    // Schedules a skill with a random delay once the target stands within [rangeStart, rangeEnd] ahead.
    public final void tryStrike(int skillId, int minDelay, int maxDelay, int rangeStart, int rangeEnd, Battle target) {
        // No skill is scheduled while one is running, while the enemy dodges the hero (state 13),
        // while it walks back on screen (state 12), or while it is off screen.
        if (striking || this.state == 12 || this.state == 13 || isOffScreen()) {
            return;
        }
        // During the charge and wait steps (34, 41 and 42) the skill fires without any range test,
        // but only once delay is at most 0. In state 17 the four 34 steps set delay to 8, so the
        // strike waits for the closing 42 step, which was enqueued with offset 0 and so sets delay
        // to 0. Setting striking here locks out further calls right away.
        if (actionType == 34 || actionType == 41 || actionType == 42) {
            if (delay <= 0) {
                wasHit = false;
                nextAction = skillId;
                delay = 0;
                striking = true;
            }
        } else if (this.isInRange(rangeStart, rangeEnd, target)) {
            wasHit = false;
            nextAction = skillId;
            // Random wind-up between minDelay and maxDelay. For tryStrike(6, 4, 12, ...) this is
            // randomIndex(9) + 4, and when min equals max, as in (6, 8, 8, ...), it is
            // randomIndex(1) + 8.
            delay = StageScreen2.instance.randomIndex(maxDelay + 1 - minDelay) + minDelay;
        }
    }

    /**
     * Same guards and charge handling as tryStrike, but a target in range is hit with no wind-up,
     * so the skill starts on the next idle or walk frame. It is used for counterattacks right
     * after a hit.
     */
    public final void tryStrikeNear(int skillId, int rangeStart, int rangeEnd, Battle target) {
        if (striking || this.state == 12 || this.state == 13 || isOffScreen()) {
            return;
        }
        if (actionType == 34 || actionType == 41 || actionType == 42) {
            if (delay <= 0) {
                wasHit = false;
                nextAction = skillId;
                delay = 0;
                striking = true;
            }
        } else if (this.isInRange(rangeStart, rangeEnd, target)) {
            wasHit = false;
            nextAction = skillId;
            delay = 0;
        }
    }

    /**
     * Runs every frame while no skill is pending. This pass only schedules strikes; it never
     * queues states. Its rollChance calls still draw random numbers, so it can take a different
     * random branch than think took.
     */
    public final void checkStrikes() {
        this.planActions(false);
    }

    /**
     * Throws away the old queue, plans a new one and starts its first action at once. It runs
     * after every finished skill and whenever runQueued finds the queue empty.
     */
    public final void think() {
        queueCount = 0;
        this.planActions(true);
        if (queueCount > 0) {
            applyAction(actionQueue[0], actionDelays[0]);
            queueCount--;
            if (queueCount > 0) {
                System.arraycopy(actionQueue, 1, actionQueue, 0, queueCount);
                System.arraycopy(actionDelays, 1, actionDelays, 0, queueCount);
            }
        } else {
            // Nothing was queued, for example for a type outside 0 to 11 or a type 1 hit roll that
            // skipped setState. Action 11 then just steps to minReach in front of the hero.
            applyAction(11, 0);
        }
    }

    /**
     * With queueActions true (from think) each branch may replace the queue through setState or
     * one of the queue helpers. Every branch may also arm a skill through tryStrike or
     * tryStrikeNear. Skill 6 is mostly the close attack and 7 the longer one, matching their
     * ranges.
     */
    public final void planActions(boolean queueActions) {
        Hero hero = StageScreen2.instance.hero;
        // Bosses (types 7 to 11) ignore behavior and act by health bands instead. Each threshold
        // is tested as <= or > exactly as written, so moving a threshold by one moves the phase
        // boundary.
        switch (this.type) {
            // Type 0 keeps a band of distance. At 20 to 40 it steps back to the hero's line (state
            // 9), inside 20 it circles (state 4), and farther away it closes in (state 0 or 5) and
            // only strikes with skill 7 at 40 to 120.
            case 0:
                if (this.behavior == 1) {
                    if (queueActions) {
                        queueIf(40, 0, 2);
                    }
                    this.tryStrike(6, 4, 12, 10, 20, hero);
                } else if (this.isInRange(20, 40, hero)) {
                    if (queueActions) {
                        this.setState(9);
                    }
                } else if (this.isInRange(0, 20, hero)) {
                    if (queueActions) {
                        this.setState(4);
                    }
                    this.tryStrike(6, 3, 9, 0, 20, hero);
                } else {
                    if (queueActions) {
                        queueIf(40, 0, 5);
                    }
                    this.tryStrike(7, 6, 15, 40, 120, hero);
                }
                break;
            case 1:
                if (this.behavior == 1) {
                    if (queueActions) {
                        queueRandom(40, 40, 1, 2, 4);
                    }
                    // Behavior 1 answers a hit with skill 7 only on a 40% roll, with no wind-up
                    // and anywhere within 80.
                    if (this.wasHit) {
                        this.wasHit = false;
                        if (this.rollChance(40)) {
                            this.tryStrikeNear(7, 0, 80, hero);
                        }
                    } else {
                        this.tryStrike(6, 3, 9, 10, 30, hero);
                    }
                } else {
                    if (this.wasHit) {
                        this.wasHit = false;
                        // rollChance runs before queueActions is tested, so the checkStrikes pass
                        // still consumes this roll and clears wasHit without changing state.
                        if (this.rollChance(50) && queueActions) {
                            this.setState(9);
                        }
                    } else if (this.isInRange(0, 30, hero)) {
                        if (queueActions) {
                            queueRandom(50, 30, 1, 2, 4);
                        }
                        this.tryStrike(6, 3, 9, 10, 30, hero);
                    } else {
                        if (queueActions) {
                            queueRandom(30, 30, 5, 6, 8);
                        }
                        this.tryStrike(7, 5, 9, 40, 80, hero);
                    }
                }
                break;
            case 2:
                // Behavior 1 charges across the hero's line (state 17). Its strike fires on the
                // closing wait step, because the charge steps keep delay above 0.
                if (this.behavior == 1) {
                    if (queueActions) {
                        this.setState(17);
                    }
                    this.tryStrike(6, 8, 8, 0, 120, hero);
                } else if (this.wasHit) {
                    this.wasHit = false;
                    if (queueActions) {
                        this.setState(10);
                    }
                    this.tryStrikeNear(7, 0, 30, hero);
                } else {
                    if (queueActions) {
                        this.setState(6);
                    }
                    this.tryStrike(6, 6, 6, 0, 120, hero);
                }
                break;
            case 3:
                // queueChance(80, 10) picks state 10 on an 80% roll and state 2 otherwise. The
                // counter strike follows only if state 10 was chosen, which the checkStrikes pass
                // sees through the stored state.
                if (this.behavior == 1) {
                    if (this.wasHit) {
                        this.wasHit = false;
                        if (queueActions) {
                            this.queueChance(80, 10);
                        }
                        if (this.state == 10) {
                            this.tryStrikeNear(7, 0, 80, hero);
                        }
                    } else {
                        if (queueActions) {
                            queueRandom(50, 40, 1, 2, 4);
                        }
                        this.tryStrike(6, 3, 7, 10, 30, hero);
                    }
                } else if (this.isInRange(0, 30, hero)) {
                    if (queueActions) {
                        this.queueIf(40, 1, 4);
                    }
                    this.tryStrike(6, 3, 7, 10, 30, hero);
                } else {
                    if (queueActions) {
                        queueRandom(20, 40, 6, 7, 8);
                    }
                    this.tryStrike(7, 5, 7, 40, 80, hero);
                }
                break;
            case 4:
                // Behavior 1 uses one skill window, 15 to 50, for both distance bands. Only the
                // queued states and the skill change: 6 when close, 7 when far.
                if (this.behavior == 1) {
                    if (this.isInRange(0, 30, hero)) {
                        if (queueActions) {
                            queueIf(70, 8, 4);
                        }
                        this.tryStrike(6, 2, 6, 15, 50, hero);
                    } else {
                        if (queueActions) {
                            queueRandom(30, 50, 1, 2, 4);
                        }
                        this.tryStrike(7, 4, 8, 15, 50, hero);
                    }
                } else if (this.wasHit) {
                    this.wasHit = false;
                    if (queueActions) {
                        this.queueChance(70, 10);
                    }
                    if (this.state == 10) {
                        this.tryStrikeNear(6, 0, 30, hero);
                    }
                } else if (this.isInRange(0, 30, hero)) {
                    if (queueActions) {
                        queueIf(70, 1, 9);
                    }
                    this.tryStrike(6, 6, 13, 20, 30, hero);
                } else {
                    if (queueActions) {
                        queueRandom(20, 30, 5, 6, 4);
                    }
                    this.tryStrike(7, 5, 10, 40, 120, hero);
                }
                break;
            case 5:
                if (this.behavior == 1) {
                    if (this.wasHit) {
                        this.wasHit = false;
                        if (queueActions) {
                            queueIf(30, 10, 9);
                        }
                        if (this.state == 10) {
                            this.tryStrikeNear(6, 0, 120, hero);
                        }
                    } else if (this.isInRange(0, 80, hero) || Math.abs(hero.posY - this.posY) >= getRadius(6)) {
                        if (queueActions) {
                            queueRandom(30, 40, 1, 2, 4);
                        }
                        this.tryStrike(6, 4, 8, 10, 40, hero);
                    } else {
                        if (queueActions) {
                            this.setState(17);
                        }
                        this.tryStrike(6, 8, 8, 10, 120, hero);
                    }
                } else if (this.isInRange(0, 20, hero)) {
                    if (queueActions) {
                        queueIf(70, 2, 4);
                    }
                    this.tryStrike(7, 3, 7, 10, 75, hero);
                } else if (this.isInRange(20, 40, hero)) {
                    if (queueActions) {
                        this.setState(9);
                    }
                } else {
                    // The far branch shares skill 7's 10 to 75 window with the close branch. Only
                    // the wind-up differs: 2 to 6 frames here against 3 to 7.
                    if (queueActions) {
                        queueIf(30, 1, 2);
                    }
                    this.tryStrike(7, 2, 6, 10, 75, hero);
                }
                break;
            case 6:
                if (this.behavior == 1) {
                    if (this.wasHit) {
                        this.wasHit = false;
                        if (queueActions) {
                            queueChance(90, 10);
                        }
                        if (this.state == 10) {
                            this.tryStrikeNear(7, 0, 120, hero);
                        }
                    } else {
                        if (queueActions) {
                            queueRandom(60, 30, 2, 3, 4);
                        }
                        this.tryStrike(6, 3, 6, 10, 35, hero);
                    }
                } else if (this.wasHit) {
                    this.wasHit = false;
                    if (queueActions) {
                        this.setState(10);
                    }
                    if (this.state == 10) {
                        this.tryStrikeNear(7, 0, 120, hero);
                    }
                } else if (this.isInRange(0, 30, hero)) {
                    if (queueActions) {
                        queueIf(70, 2, 8);
                    }
                    this.tryStrike(6, 2, 5, 10, 30, hero);
                } else {
                    if (queueActions) {
                        queueRandom(30, 50, 7, 8, 4);
                    }
                    this.tryStrike(7, 4, 8, 40, 120, hero);
                }
                break;
            case 7:
                // Below the 301 mark the boss gets faster strikes and a long-range skill 8. That
                // skill is armed from anywhere 0 to 120 ahead whenever the hero is far away on the
                // same line.
                if (this.hp <= 301) {
                    if (this.wasHit) {
                        this.wasHit = false;
                        if (queueActions) {
                            this.setState(10);
                        }
                        if (this.state == 10) {
                            this.tryStrikeNear(7, 20, 80, hero);
                        }
                    } else if (this.isInRange(0, 60, hero) || Math.abs(hero.posY - this.posY) >= getRadius(8)) {
                        if (this.isInRange(0, 30, hero)) {
                            if (queueActions) {
                                this.setState(2);
                            }
                            this.tryStrike(6, 1, 5, 10, 30, hero);
                        } else {
                            if (queueActions) {
                                queueRandom(30, 50, 7, 8, 4);
                            }
                            this.tryStrike(7, 4, 8, 20, 80, hero);
                        }
                    } else {
                        if (queueActions) {
                            this.setState(6);
                        }
                        this.tryStrike(8, 0, 2, 0, 120, hero);
                    }
                } else if (this.wasHit) {
                    this.wasHit = false;
                    if (queueActions) {
                        this.queueChance(80, 10);
                    }
                    if (this.state == 10) {
                        this.tryStrikeNear(7, 0, 75, hero);
                    }
                } else if (this.isInRange(0, 80, hero) || Math.abs(hero.posY - this.posY) >= getRadius(7)) {
                    if (queueActions) {
                        queueRandom(30, 50, 2, 3, 4);
                    }
                    this.tryStrike(6, 3, 6, 40, 120, hero);
                } else {
                    if (queueActions) {
                        this.queueIf(30, 1, 2);
                    }
                    this.tryStrike(7, 2, 5, 20, 80, hero);
                }
                break;
            case 8:
                // Three phases: above 1001, 402 to 1001, and 401 or less. In the last phase every
                // hit rolls between the teleports of state 15 (skill 7 at 45 to 75) and state 14
                // (skill 6 within 40).
                if (this.hp <= 1001) {
                    if (this.hp <= 401) {
                        if (this.wasHit) {
                            this.wasHit = false;
                            if (this.rollChance(50)) {
                                if (queueActions) {
                                    this.setState(15);
                                }
                                this.tryStrikeNear(7, 45, 75, hero);
                            } else {
                                if (queueActions) {
                                    this.setState(14);
                                }
                                this.tryStrikeNear(6, 0, 40, hero);
                            }
                        } else if (this.isInRange(0, 60, hero) || Math.abs(hero.posY - this.posY) >= getRadius(8)) {
                            if (this.rollChance(50)) {
                                if (queueActions) {
                                    this.queueIf(60, 2, 14);
                                }
                                this.tryStrike(6, 3, 5, 20, 40, hero);
                            } else {
                                if (queueActions) {
                                    this.queueIf(70, 2, 15);
                                }
                                this.tryStrike(7, 4, 7, 40, 75, hero);
                            }
                        } else {
                            if (queueActions) {
                                queueChance(50, 16);
                            }
                            this.tryStrike(8, 4, 7, 0, 120, hero);
                        }
                    } else if (this.isInRange(0, 80, hero) || Math.abs(hero.posY - this.posY) >= getRadius(7)) {
                        if (this.rollChance(90)) {
                            if (queueActions) {
                                queueRandom(50, 30, 2, 3, 14);
                            }
                            this.tryStrike(6, 4, 7, 20, 40, hero);
                        } else {
                            if (queueActions) {
                                this.setState(15);
                            }
                            this.tryStrike(7, 3, 5, 40, 75, hero);
                        }
                    } else {
                        if (queueActions) {
                            this.queueIf(50, 6, 15);
                        }
                        this.tryStrike(7, 2, 5, 40, 75, hero);
                    }
                } else if (!this.isInRange(0, 80, hero) && Math.abs(hero.posY - this.posY) < getRadius(6)) {
                    if (queueActions) {
                        this.queueIf(50, 1, 14);
                    }
                    this.tryStrike(6, 2, 5, 20, 40, hero);
                } else {
                    if (queueActions) {
                        queueRandom(50, 30, 2, 3, 14);
                    }
                    this.tryStrike(6, 3, 6, 20, 40, hero);
                }
                break;
            case 9:
                // Phases: above 1201, 602 to 1201, and 601 or less. Skill 8 uses the span -80 to
                // 80, which covers both sides of the enemy, so it can hit a hero standing behind
                // it.
                if (this.hp <= 1201) {
                    if (this.hp <= 601) {
                        if (this.wasHit) {
                            this.wasHit = false;
                            if (queueActions) {
                                this.queueChance(70, 10);
                            }
                            if (this.state == 10) {
                                this.tryStrikeNear(7, 10, 70, hero);
                            }
                        } else if (!this.isInRange(0, 70, hero) && Math.abs(hero.posY - this.posY) < getRadius(8)) {
                            if (queueActions) {
                                queueIf(50, 6, 7);
                            }
                            this.tryStrike(8, 3, 6, -80, 80, hero);
                        } else if (this.isInRange(0, 30, hero)) {
                            if (queueActions) {
                                this.queueIf(30, 1, 2);
                            }
                            this.tryStrike(6, 2, 4, 10, 40, hero);
                        } else {
                            if (queueActions) {
                                this.queueIf(50, 2, 3);
                            }
                            this.tryStrike(7, 4, 7, 10, 70, hero);
                        }
                    } else if (this.wasHit) {
                        this.wasHit = false;
                        if (queueActions) {
                            this.queueChance(60, 10);
                        }
                        this.tryStrike(8, 2, 5, -80, 80, hero);
                    } else if (this.isInRange(0, 20, hero)) {
                        if (queueActions) {
                            this.queueIf(50, 2, 3);
                        }
                        this.tryStrike(7, 4, 8, 10, 70, hero);
                    } else {
                        if (queueActions) {
                            queueRandom(50, 30, 6, 7, 8);
                        }
                        this.tryStrike(8, 5, 7, -80, 80, hero);
                    }
                } else if (this.wasHit) {
                    this.wasHit = false;
                    if (this.rollChance(30)) {
                        if (queueActions) {
                            this.queueChance(30, 10);
                        }
                        if (this.state == 10) {
                            this.tryStrikeNear(7, 0, 70, hero);
                        }
                    } else {
                        if (queueActions) {
                            this.queueChance(70, 10);
                        }
                        if (this.state == 10) {
                            this.tryStrikeNear(8, -80, 80, hero);
                        }
                    }
                } else {
                    if (queueActions) {
                        queueRandom(40, 40, 2, 3, 4);
                    }
                    this.tryStrike(7, 3, 7, 10, 70, hero);
                }
                break;
            case 10:
                // The hp > 401 test comes first, so the order is: 402 to 1001, then above 1001,
                // then 401 or less. In the lowest band a 70% roll decides between skill 7 and
                // skill 8 when the hero is outside 40.
                if (this.hp > 401) {
                    if (this.hp <= 1001) {
                        if (this.wasHit) {
                            this.wasHit = false;
                            if (queueActions) {
                                this.setState(10);
                            }
                            this.tryStrikeNear(7, 0, 80, hero);
                        } else if (this.isInRange(0, 70, hero) || Math.abs(hero.posY - this.posY) >= getRadius(8)) {
                            if (this.rollChance(60)) {
                                if (queueActions) {
                                    this.queueRandom(30, 40, 1, 2, 4);
                                }
                                this.tryStrike(6, 0, 6, 10, 40, hero);
                            } else {
                                if (queueActions) {
                                    this.queueIf(60, 5, 8);
                                }
                                this.tryStrike(6, 3, 6, 10, 80, hero);
                            }
                        } else {
                            if (queueActions) {
                                this.queueIf(70, 7, 6);
                            }
                            this.tryStrike(8, 2, 5, 10, 80, hero);
                        }
                    } else if (this.wasHit) {
                        this.wasHit = false;
                        if (queueActions) {
                            this.setState(10);
                        }
                        this.tryStrikeNear(6, 0, 40, hero);
                    } else if (this.isInRange(0, 70, hero) || Math.abs(hero.posY - this.posY) >= getRadius(7)) {
                        if (queueActions) {
                            queueRandom(30, 40, 1, 2, 4);
                        }
                        this.tryStrike(6, 0, 6, 10, 40, hero);
                    } else {
                        if (queueActions) {
                            this.queueIf(50, 5, 7);
                        }
                        this.tryStrike(7, 3, 7, 10, 80, hero);
                    }
                } else if (this.wasHit) {
                    this.wasHit = false;
                    if (queueActions) {
                        this.setState(10);
                    }
                    if (this.state == 10) {
                        this.tryStrikeNear(7, 0, 80, hero);
                    }
                } else if (this.isInRange(0, 40, hero)) {
                    if (queueActions) {
                        this.queueIf(60, 2, 4);
                    }
                    this.tryStrike(6, 3, 4, 10, 40, hero);
                } else if (this.rollChance(70)) {
                    if (queueActions) {
                        queueRandom(40, 40, 2, 3, 4);
                    }
                    this.tryStrike(7, 3, 6, 10, 80, hero);
                } else {
                    if (queueActions) {
                        queueRandom(20, 40, 5, 8, 6);
                    }
                    this.tryStrike(8, 2, 5, 10, 80, hero);
                }
                break;
            case 11:
                // Four bands: above 2601, 1502 to 2601, 702 to 1501, and 701 or less. Only the
                // last two use skill 9 (10 to 120, no wind-up), together with states 8 and 6,
                // which close in on the hero first.
                if (this.hp > 2601) {
                    if (queueActions) {
                        this.queueIf(70, 1, 2);
                    }
                    this.tryStrike(6, 0, 3, 10, 40, hero);
                } else if (this.hp > 1501) {
                    if (this.isInRange(0, 40, hero)) {
                        if (queueActions) {
                            this.queueIf(70, 1, 4);
                        }
                        this.tryStrike(6, 0, 3, 10, 40, hero);
                    } else {
                        if (queueActions) {
                            this.queueIf(70, 1, 2);
                        }
                        this.tryStrike(7, 2, 6, 10, 80, hero);
                    }
                } else if (this.hp > 701) {
                    if (this.isInRange(0, 40, hero)) {
                        if (queueActions) {
                            this.queueIf(70, 1, 4);
                        }
                        this.tryStrike(6, 0, 3, 10, 40, hero);
                    } else if (this.rollChance(90)) {
                        if (queueActions) {
                            this.queueIf(70, 1, 2);
                        }
                        this.tryStrike(8, 2, 6, -80, 80, hero);
                    } else {
                        if (queueActions) {
                            this.setState(8);
                        }
                        this.tryStrikeNear(9, 10, 120, hero);
                    }
                } else if (this.isInRange(0, 40, hero)) {
                    if (queueActions) {
                        this.queueIf(50, 1, 4);
                    }
                    this.tryStrike(6, 0, 3, 10, 40, hero);
                } else if (this.isInRange(0, 70, hero) || Math.abs(hero.posY - this.posY) >= getRadius(9)) {
                    if (this.rollChance(60)) {
                        if (queueActions) {
                            this.queueIf(30, 1, 2);
                        }
                        this.tryStrike(7, 0, 3, 10, 80, hero);
                    } else {
                        if (queueActions) {
                            this.queueIf(20, 6, 7);
                        }
                        this.tryStrike(8, 2, 6, -80, 80, hero);
                    }
                } else {
                    if (queueActions) {
                        this.setState(6);
                    }
                    this.tryStrikeNear(9, 10, 120, hero);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Two chained rolls. For (30, 50, 2, 3, 4) the first state comes with chance 30%, the second
     * with 50% of the remaining 70%, about 35%, and the fallback gets the rest, about 35%.
     */
    public final void queueRandom(int firstChance, int secondChance, int firstState, int secondState, int fallbackState) {
        if (this.rollChance(firstChance)) {
            this.setState(firstState);
        } else if (this.rollChance(secondChance)) {
            this.setState(secondState);
        } else {
            this.setState(fallbackState);
        }
    }

    /**
     * Picks one of two states from a single roll.
     */
    public final void queueIf(int chance, int firstState, int secondState) {
        if (this.rollChance(chance)) {
            this.setState(firstState);
        } else {
            this.setState(secondState);
        }
    }

    /**
     * The fallback state 2 has no case in setState, so it takes the default path: step to minReach
     * in front of the hero, then line up with him vertically.
     */
    public final void queueChance(int chance, int stateId) {
        if (this.rollChance(chance)) {
            this.setState(stateId);
        } else {
            this.setState(2);
        }
    }

    /**
     * Resets the queue and then enqueues the action sequence for the state. Nothing here starts
     * it: think, runQueued or onAnimEnd has to apply the first entry. States with no case, such as
     * 2, get the default sequence.
     */
    public final void setState(int stateId) {
        queueCount = 0;
        this.state = stateId;
        switch (stateId) {
            case 0: {
                // Picks one of the action codes from randomIndex(4) + 1 and gives it a 5 to 7
                // frame wait.
                enqueue(StageScreen2.instance.randomIndex(4) + 1, 5, 7);
                break;
            }
            case 1: {
                this.enqueueSimple(31);
                this.enqueueSimple(11);
                break;
            }
            case 3: {
                this.enqueueSimple(31);
                this.enqueueSimple(12);
                enqueue(5, 5, 12);
                break;
            }
            case 4: {
                // The random split chooses which side of the hero's line to stand on: 32 aims 16
                // plus the offset below his y, 33 the same distance above. Then the enemy gets
                // behind him (14) and lines up with him (31).
                if (StageScreen2.instance.randomIndex(100) > 50) {
                    enqueue(32, 0, 5);
                } else {
                    enqueue(33, 0, 5);
                }
                this.enqueueSimple(14);
                this.enqueueSimple(31);
                break;
            }
            case 5: {
                this.enqueueSimple(11);
                if (StageScreen2.instance.randomIndex(100) > 50) {
                    enqueue(1, 5, 15);
                    break;
                }
                enqueue(2, 5, 15);
                break;
            }
            case 6: {
                this.enqueueSimple(31);
                break;
            }
            case 7: {
                this.enqueueSimple(31);
                this.enqueueSimple(21);
                break;
            }
            case 8: {
                this.enqueueSimple(13);
                this.enqueueSimple(31);
                break;
            }
            case 9: {
                if (StageScreen2.instance.randomIndex(100) > 50) {
                    enqueue(32, 0, 10);
                } else {
                    enqueue(33, 0, 10);
                }
                this.enqueueSimple(22);
                break;
            }
            case 10: {
                this.enqueueSimple(41);
                break;
            }
            case 11: {
                this.enqueueSimple(41);
                break;
            }
            case 12: {
                if (StageScreen2.instance.randomIndex(100) > 50) {
                    enqueue(32, 0, 10);
                } else {
                    enqueue(33, 0, 10);
                }
                enqueue(23, 6, 12);
                break;
            }
            case 13: {
                // The two draws are independent, so the third option needs both to fail. Every
                // path then ends with a retreat of 3 to 7 frames away from the side the hero
                // faces.
                if (StageScreen2.instance.randomIndex(100) > 33) {
                    enqueue(1, 2, 6);
                } else if (StageScreen2.instance.randomIndex(100) > 33) {
                    enqueue(2, 2, 6);
                } else {
                    enqueue(22, 0, 5);
                }
                enqueue(22, 3, 7);
                break;
            }
            case 14: {
                // Teleport attacks. Action 51 plays animation 9, then 52 to 57 jump to a fixed
                // distance left or right of the hero (35, 75 or 90), with a random vertical offset
                // between -5 and 5. Then 41 resets delay to 0.
                this.enqueueSimple(51);
                if (StageScreen2.instance.randomIndex(100) > 50) {
                    enqueue(52, -5, 5);
                } else {
                    enqueue(53, -5, 5);
                }
                this.enqueueSimple(41);
                break;
            }
            case 15: {
                this.enqueueSimple(51);
                if (StageScreen2.instance.randomIndex(100) > 50) {
                    enqueue(54, -5, 5);
                } else {
                    enqueue(55, -5, 5);
                }
                this.enqueueSimple(41);
                break;
            }
            case 16: {
                this.enqueueSimple(51);
                if (StageScreen2.instance.randomIndex(100) > 50) {
                    enqueue(56, -5, 5);
                } else {
                    enqueue(57, -5, 5);
                }
                this.enqueueSimple(41);
                break;
            }
            case 17: {
                // Four charge steps. Each has offset 4, which action 34 doubles to an 8-frame move
                // and sets as delay. Each step crosses to the opposite side of the hero's line, so
                // the enemy zigzags before the closing wait step.
                enqueue(34, 4, 4);
                enqueue(34, 4, 4);
                enqueue(34, 4, 4);
                enqueue(34, 4, 4);
                this.enqueueSimple(42);
                break;
            }
            default:
                // Same steps as state 1 in reverse order: first take the spot in front of the
                // hero, then match his y.
                this.enqueueSimple(11);
                this.enqueueSimple(31);
        }
    }

    /**
     * Resets the target to the current position, so actions without a case leave the enemy
     * standing. waitFrames -1 means "move now"; a value of 0 or more is a wait in frames
     * before the action completes.
     */
    public final void applyAction(int actionType, int offset) {
        // The next action starts from a blank slate. Offset and type are recorded, any wait is
        // cleared, and the target becomes the current position, so a code with no case, or one
        // that only sets a wait, keeps the enemy where it is.
        this.actionOffset = offset;
        this.waitFrames = -1;
        this.actionType = actionType;
        SpriteActor actor = StageScreen2.instance.hero;
        this.targetX = this.posX;
        this.targetY = this.posY;
        switch (this.actionType) {
            // Actions 1 to 4 walk 200 units along one axis, clamped to the stage. Because
            // waitFrames is the offset, the walk usually ends after that many frames rather than
            // at the target.
            case 1:
                this.setTargetY(this.posY - 200);
                this.waitFrames = this.actionOffset;
                break;
            case 2:
                this.setTargetY(this.posY + 200);
                this.waitFrames = this.actionOffset;
                break;
            case 3:
                this.setTargetX(this.posX - 200);
                this.waitFrames = this.actionOffset;
                break;
            case 4:
                this.setTargetX(this.posX + 200);
                this.waitFrames = this.actionOffset;
                break;
            case 5:
                this.waitFrames = this.actionOffset;
                break;
            case 11:
                // Stands minReach away on the side the actor faces. The other actions from 12 to
                // 21 use the same formula with other distances or sides.
                this.setTargetX(actor.posX + actor.direction * minReach);
                break;
            case 12:
                // Action 12 stands 15 units to the right of the action 11 spot, whichever way the
                // actor faces.
                this.setTargetX(actor.posX + (actor.direction * minReach + 15));
                break;
            case 13:
                this.setTargetX(actor.posX + actor.direction * maxReach);
                break;
            case 14:
                this.setTargetX(actor.posX + -1 * actor.direction * minReach);
                break;
            case 21:
                this.setTargetX(actor.posX + actor.direction * 70);
                // Retreats 200 units behind the actor's facing and waits for offset frames. The
                // target is clamped, so near a stage edge the retreat is shorter.
                break;
            case 22:
                this.setTargetX(actor.posX + -1 * actor.direction * 200);
                this.waitFrames = this.actionOffset;
                break;
            case 23:
                // Heads for x = 88 measured from the current scroll position. State 12 uses this
                // to bring an off-screen enemy back into view.
                this.setTargetX(88 + StageScreen2.instance.scrollX);
                this.waitFrames = this.actionOffset;
                break;
            case 31:
                this.setTargetY(actor.posY);
                break;
            case 32:
                // Aims above or below the actor's line with a 16-unit gap plus the offset. States
                // 4, 9 and 12 use this to approach from one side.
                this.setTargetY(actor.posY + 16 + this.actionOffset);
                break;
            case 33:
                this.setTargetY(actor.posY - 16 - this.actionOffset);
                break;
            case 34:
                // Doubles the offset in place, so a queued 4 becomes an 8-frame move and an
                // 8-frame delay. The vertical target is 100 units past the actor on the opposite
                // side: starting below him (posY greater) it aims at actor.posY - 100.
                this.actionOffset = this.actionOffset * 2;
                this.delay = this.actionOffset;
                this.waitFrames = this.actionOffset;
                this.setTargetY(this.posY > actor.posY ? actor.posY - 100 : actor.posY + 100);
                break;
            case 41:
                // Waiting steps. 41 clears delay so a charge strike in tryStrike can fire. 42 sets
                // delay from its offset, which is 0 when it was enqueued by enqueueSimple.
                this.delay = 0;
                this.waitFrames = 1;
                break;
            case 42:
                this.delay = this.actionOffset;
                this.waitFrames = this.actionOffset;
                break;
            case 51:
                // Plays animation 9 without moving. actionDone makes the following teleport run
                // when that animation ends.
                this.setAnimation(9);
                this.actionDone = true;
                break;
            case 52:
                this.setAnimation(10);
                // Moves the enemy directly, with no walking. actionDone makes the next animation
                // end run the following queued action.
                this.setPosition(actor.posX + 35, actor.posY + this.actionOffset);
                this.actionDone = true;
                break;
            case 53:
                this.setAnimation(10);
                this.setPosition(actor.posX - 35, actor.posY + this.actionOffset);
                this.actionDone = true;
                break;
            case 54:
                this.setAnimation(10);
                this.setPosition(actor.posX + 75, actor.posY + this.actionOffset);
                this.actionDone = true;
                break;
            case 55:
                this.setAnimation(10);
                this.setPosition(actor.posX - 75, actor.posY + this.actionOffset);
                this.actionDone = true;
                break;
            case 56:
                this.setAnimation(10);
                this.setPosition(actor.posX + 90, actor.posY + this.actionOffset);
                this.actionDone = true;
                break;
            case 57:
                this.setAnimation(10);
                this.setPosition(actor.posX - 90, actor.posY + this.actionOffset);
                this.actionDone = true;
                break;
        }
    }

    /**
     * Delay is drawn from minDelay..maxDelay using randomIndex(maxDelay + 1 - minDelay) +
     * minDelay. For 5,15 that is randomIndex(11) + 5.
     */
    public final void enqueue(int actionType, int minDelay, int maxDelay) {
        // Silently drops entries once all ten slots are used, so a longer sequence would lose its
        // last steps.
        if (queueCount < actionQueue.length) {
            actionDelays[queueCount] = StageScreen2.instance.randomIndex(maxDelay + 1 - minDelay) + minDelay;
            actionQueue[queueCount++] = actionType;
        }
    }

    public final void enqueueSimple(int actionType) {
        if (queueCount < actionQueue.length) {
            actionDelays[queueCount] = 0;
            actionQueue[queueCount++] = actionType;
        }
    }

    /**
     * Pops and applies the front action, shifting the rest down. An empty queue triggers a full
     * replan through think instead.
     */
    public final void runQueued() {
        if (queueCount > 0) {
            applyAction(actionQueue[0], actionDelays[0]);
            queueCount--;
            if (queueCount > 0) {
                System.arraycopy(actionQueue, 1, actionQueue, 0, queueCount);
                System.arraycopy(actionDelays, 1, actionDelays, 0, queueCount);
            }
        } else {
            think();
        }
    }

    /**
     * While a wait is counting down, no movement happens. When it reaches -1 the action counts as
     * done via actionDone, without any walking.
     */
    public final void moveToTarget() {
        // The wait runs alongside the walk. The enemy keeps moving while frames remain, and it
        // finishes early if it reaches the target first.
        if (this.waitFrames > -1) {
            --this.waitFrames;
            if (this.waitFrames <= -1) {
                this.actionDone = true;
                return;
            }
        }
        // Snaps to the target when within one step, so the walk ends exactly on it. Example: posX
        // 100, targetX 103, stepSize 4 gives posX 103.
        if (this.posX == this.targetX || Math.abs(this.posX - this.targetX) <= this.stepSize) {
            this.posX = this.targetX;
        }
        if (this.posY == this.targetY || Math.abs(this.posY - this.targetY) <= this.stepZ) {
            this.posY = this.targetY;
        }
        if (this.posX == this.targetX && this.posY == this.targetY) {
            this.actionDone = true;
            return;
        }
        // The vertical gap is closed first. Only once y matches does moveDirection take an x
        // value: 4 or 2 for y and 3 or 1 for x. 0 means no walk this frame.
        this.moveDirection = 0;
        if (this.posY < this.targetY) {
            this.moveDirection = 4;
            return;
        }
        if (this.posY > this.targetY) {
            this.moveDirection = 2;
            return;
        }
        if (this.posX < this.targetX) {
            this.moveDirection = 3;
            return;
        }
        if (this.posX > this.targetX) {
            this.moveDirection = 1;
        }
    }

    /**
     * Reactions to the actor's animations 3 or 4 (state 13) take priority over the walk back on
     * screen (state 12). Neither restarts while it is already the current state.
     */
    public final void updateState() {
        if (this.state != 13) {
            SpriteActor actor = StageScreen2.instance.hero;
            // The reaction starts immediately through runQueued instead of waiting for the current
            // action to finish.
            if (actor.animIndex == 3 || actor.animIndex == 4) {
                queueCount = 0;
                this.setState(13);
                runQueued();
                return;
            }
        }
        // An enemy that leaves the view is sent back with state 12, whose queue ends with action
        // 23 toward x = 88 past the scroll position.
        if (this.isOffScreen() && this.state != 12) {
            queueCount = 0;
            this.setState(12);
            runQueued();
        } else {
            moveToTarget();
        }
    }

    public final void setTargetY(int targetY) {
        this.targetY = targetY;
        // Clamps to SpriteActor.minY..maxY, so a 200-unit step near an edge only reaches the edge.
        if (this.targetY < SpriteActor.minY) {
            this.targetY = SpriteActor.minY;
        }
        if (this.targetY > SpriteActor.maxY) {
            this.targetY = SpriteActor.maxY;
        }
    }

    public final void setTargetX(int targetX) {
        this.targetX = targetX;
        // Keeps a 10-unit margin inside the horizontal bounds, for example a wish of minX - 50
        // becomes minX + 10.
        if (this.targetX < SpriteActor.minX + 10) {
            this.targetX = SpriteActor.minX + 10;
        }
        if (this.targetX > SpriteActor.maxX - 10) {
            this.targetX = SpriteActor.maxX - 10;
        }
    }

    /**
     * True when any hitbox edge of other lies strictly inside the span minOffset..maxOffset in
     * front of this enemy. It is always false if other's frame has no body boxes, other has no
     * health, or other is vertically at least getRadius(animIndex) away.
     */
    public final boolean isInRange(int minOffset, int maxOffset, Battle other) {
        if (!other.currentFrame.hasBodyBoxes || other.hp <= 0 || Math.abs(other.posY - this.posY) >= getRadius(this.animIndex)) {
            return false;
        }
        // The span is measured along this enemy's facing and then ordered. With posX 100,
        // direction -1 and range 10..20, sx is 90 and ex is 80, so the window is 80..90.
        int sx = this.posX + minOffset * this.direction;
        int ex = this.posX + maxOffset * this.direction;
        int minX = sx < ex ? sx : ex;
        int maxX = sx > ex ? sx : ex;
        for (int i = 0; i < other.currentFrame.byteBoxCount; ++i) {
            // A box is stored for facing right. For facing left it is mirrored by negating and
            // swapping the two edges, so hitboxMinX is still the left edge.
            int hitboxMinX = other.posX + (other.direction == 1 ? other.currentFrame.byteX1[i] : -other.currentFrame.byteX2[i]);
            int hitboxMaxX = other.posX + (other.direction == 1 ? other.currentFrame.byteX2[i] : -other.currentFrame.byteX1[i]);
            if ((hitboxMinX > minX && hitboxMinX < maxX) || (hitboxMaxX > minX && hitboxMaxX < maxX)) {
                return true;
            }
        }
        return false;
    }

    public Enemy() {
        // Marks the enemy as something attacks can hit, and makes walking reuse the idle
        // animation. Walk and idle frames therefore both let moveByFrame count down a pending
        // strike.
        this.isTarget = true;
        this.boss = false;
        this.walkAnim = super.idleAnim;
    }

    /**
     * Runs once the stage table has set the stats: speedLevel becomes the walking step on both
     * axes, then the enemy is reset into play.
     */
    public final void init() {
        // speedLevel becomes the per-frame step on both axes used by moveToTarget's snapping.
        this.stepSize = this.speedLevel;
        this.stepZ = this.speedLevel;
        this.resetState();
    }

    /**
     * Refills hp and marks the enemy active again, so a dead one can come back into play.
     */
    public final void resetState() {
        super.reset();
        super.initState();
        this.actionOffset = 0;
        this.delay = 0;
        // Clears any pending strike and action, so the think call below begins from an empty plan.
        this.nextAction = -1;
        this.actionType = -1;
        this.queueCount = 0;
        this.actionDone = false;
        this.striking = false;
        // Plans the first state and starts its first action immediately.
        think();
        // A boss becomes the stage's focused boss each time it is reset, and the boss music starts
        // if music is on.
        if (this.boss) {
            ++bossCount;
            StageScreen2.instance.boss = this;
            if (GameState.musicOn) {
                MusicPlayer.play(5);
            }
        }
    }

    /**
     * The enemy is pooled even when it is not the focused boss. Only the focused boss also gives
     * the score bonus (reward * 10) and releases its images.
     */
    public final void release() {
        // Added before the boss check, so every released enemy, boss or not, becomes available to
        // fromPool.
        pool.addElement(this);
        if (this.boss && StageScreen2.instance.boss == this) {
            System.out.println("return to pool");
            StageScreen2.instance.boss = null;
            GameState.score += this.reward * 10;
            StageScreen2.instance.scored = true;
            StageScreen2.instance.updateHudStrings();
            this.releaseImages();
        }
    }

    /**
     * Called on a template enemy. It takes the most recently released enemy, or builds a new one,
     * then copies the template into it. type, boss and armor are set explicitly after copyTo. It
     * does not call init or resetState.
     */
    public final Enemy fromPool() {
        Enemy enemy;
        int size = pool.size();
        if (size == 0) {
            enemy = new Enemy();
        } else {
            enemy = (Enemy) pool.elementAt(size - 1);
            pool.removeElementAt(size - 1);
        }
        this.copyTo(enemy);
        enemy.type = this.type;
        enemy.boss = this.boss;
        enemy.armor = this.armor;
        return enemy;
    }

    /**
     * Loads the name text, image set and animation sequences for the type. Types 7 to 11 are
     * bosses and get armor 15. A type outside 0 to 11 only stores the number and clears boss,
     * leaving earlier images in place.
     */
    public final void setType(int type) throws Exception {
        this.type = type;
        this.boss = false;
        switch (this.type) {
            case 0: {
                this.name = Language.getText(158);
                this.loadImages("sprite/en1", 6, 1);
                this.loadSequences("/sprite/en1_ant.cif");
                break;
            }
            case 1: {
                this.name = Language.getText(159);
                this.loadImages("sprite/en2", 9, 2);
                this.loadSequences("/sprite/en2_HellHound.cif");
                break;
            }
            case 2: {
                this.name = Language.getText(160);
                this.loadImages("sprite/en4", 6, 3);
                this.loadSequences("/sprite/en4_Probe.cif");
                break;
            }
            case 3: {
                this.name = Language.getText(161);
                this.loadImages("sprite/en5", 8, 3);
                this.loadSequences("/sprite/en5_Infinite.cif");
                break;
            }
            case 4: {
                this.name = Language.getText(162);
                this.loadImages("sprite/en6", 9, 3);
                this.loadSequences("/sprite/en6_trooper.cif");
                break;
            }
            case 5: {
                this.name = Language.getText(164);
                this.loadImages("sprite/en8", 8, 6);
                this.loadSequences("/sprite/en8_Sentinel.cif");
                break;
            }
            case 6: {
                this.name = Language.getText(165);
                this.loadImages("sprite/en9", 10, 2);
                this.loadSequences("/sprite/en9_demon.cif");
                break;
            }
            case 7: {
                System.out.println("BOSS 1");
                this.boss = true;
                this.name = Language.getText(166);
                this.loadImages("sprite/bs_1", 11, 4);
                this.loadSequences("/sprite/bs_1.cif");
                break;
            }
            case 8: {
                System.out.println("BOSS 2");
                this.boss = true;
                this.name = Language.getText(167);
                this.loadImages("sprite/bs_2", 10, 10);
                this.loadSequences("/sprite/bs_2.cif");
                break;
            }
            case 9: {
                System.out.println("BOSS 3");
                this.boss = true;
                this.name = Language.getText(168);
                this.loadImages("sprite/bs_3", 11, 7);
                this.loadSequences("/sprite/bs_3.cif");
                break;
            }
            case 10: {
                System.out.println("BOSS 4");
                this.boss = true;
                this.name = Language.getText(169);
                this.loadImages("sprite/bs_4", 9, 11);
                this.loadSequences("/sprite/bs_4.cif");
                break;
            }
            case 11: {
                System.out.println("BOSS 5");
                this.boss = true;
                this.name = Language.getText(170);
                this.loadImages("sprite/bs_5", 10, 25);
                this.loadSequences("/sprite/bs_5.cif");
                break;
            }
        }
        // The armor value is applied only to the boss types; other types keep whatever armor they
        // already had.
        if (this.boss) {
            this.armor = 15;
        }
    }

    public final void setAnimation(int animIndex) {
        // Type 11 ignores requests for animations 3 and 4 and keeps its current animation.
        if (this.type == 11 && (animIndex == 3 || animIndex == 4)) {
            return;
        }
        super.setAnimation(animIndex);
    }

    /**
     * A pending skill freezes the walk, except during a charge (34). Only with no skill pending
     * does the enemy walk its queue and look for a new strike.
     */
    public final void moveByFrame() {
        super.moveByFrame();
        if (Battle.updatesEnabled) {
            if (this.nextAction != -1) {
                if (this.actionType != 34) {
                    this.moveDirection = 0;
                }
                // The countdown runs only on idle or walk frames, so a wind-up pauses during any
                // other animation, such as a hit reaction.
                if ((this.animIndex == super.idleAnim || this.animIndex == this.walkAnim) && this.delay > -1) {
                    --this.delay;
                    // At exactly -1 the skill animation starts. striking makes onAnimEnd
                    // replan when it finishes and blocks new strikes until then.
                    if (this.delay == -1) {
                        this.setAnimation(this.nextAction);
                        this.nextAction = -1;
                        this.striking = true;
                    }
                }
            } else {
                this.updateState();
                this.checkStrikes();
            }
        }
    }

    /**
     * The death branch runs before super.onAnimEnd. The drop checks go from the highest combo
     * down, so only one drop is rolled.
     */
    public final void onAnimEnd(int anim) {
        if (super.hp <= 0) {
            this.active = false;
            // Each tier needs a higher combo and has a higher chance. Example: with combo 5 the
            // 20% and 15% tiers are skipped, and a 10% roll spawns effect 8. If that roll fails,
            // lower tiers may still roll. Effect 7 is the plain fallback.
            if (GameState.combo >= 8 && this.rollChance(20)) {
                StageScreen2.instance.addActor(StageScreen2.instance.effects.spawn(8, this.posX, this.posY, -1));
            } else if (GameState.combo >= 6 && this.rollChance(15)) {
                StageScreen2.instance.addActor(StageScreen2.instance.effects.spawn(8, this.posX, this.posY, -1));
            } else if (GameState.combo >= 4 && this.rollChance(10)) {
                StageScreen2.instance.addActor(StageScreen2.instance.effects.spawn(8, this.posX, this.posY, -1));
            } else if (GameState.combo >= 2 && this.rollChance(5)) {
                StageScreen2.instance.addActor(StageScreen2.instance.effects.spawn(8, this.posX, this.posY, -1));
            } else if (StageScreen2.instance.randomIndex(10) < 5) {
                StageScreen2.instance.addActor(StageScreen2.instance.effects.spawn(7, this.posX, this.posY, -1));
            }
            // The experience is ten times the chapter value, and the second actor gets a quarter. In
            // chapter 3 they are 400 and 100.
            int experience = this.getExperienceValue() * 10;
            StageScreen2.instance.hero.addExperience(experience);
            StageScreen2.instance.nextHero().addExperience(experience / 4);
            // A boss death clears the minions. A minion that dies while a boss is alive is reset
            // and placed 25 units past the right bound at a random height, so it comes back into
            // play.
            if (this.boss) {
                StageScreen2.instance.defeatMinions();
            } else if (StageScreen2.instance.boss != null) {
                this.resetState();
                this.setPosition(SpriteActor.maxX + 25, StageScreen2.instance.randomIndex(SpriteActor.maxY - SpriteActor.minY) + SpriteActor.minY);
            }
        }
        // Runs after the death handling, so a respawned minion is already reset when the base
        // class finishes the animation.
        super.onAnimEnd(anim);
        // A finished skill takes priority and replans, otherwise a finished action pops the next
        // queued one. Exceptions from either are swallowed, and the finally block still turns the
        // enemy to face the hero after either return.
        if (this.active) {
            try {
                if (this.striking) {
                    this.striking = false;
                    this.think();
                    return;
                }
                if (this.actionDone) {
                    this.actionDone = false;
                    this.runQueued();
                    return;
                }
            } catch (Exception e) {
                return;
            } finally {
                // Faces right (1) when strictly left of the hero, otherwise left, including when
                // both share the same x.
                this.direction = this.posX < StageScreen2.instance.hero.posX ? 1 : -1;
            }
        }
    }

    /**
     * The chapter value used as an experience base. Some types are worth more in certain chapters,
     * and chapters outside 0..14 are worth 0.
     */
    public final int getExperienceValue() {
        // Example: type 11 in chapter 14 returns 3600, so onAnimEnd grants 36000 experience to the
        // hero and 9000 to the next hero.
        switch (LevelTable.instance.chapter) {
            default: {
                return 0;
            }
            case 0: {
                return 10;
            }
            case 1: {
                return 20;
            }
            case 2: {
                if (this.type == 7) {
                    return 120;
                }
                return 30;
            }
            case 3: {
                return 40;
            }
            case 4: {
                return 50;
            }
            case 5: {
                if (this.type == 8) {
                    return 240;
                }
                return 60;
            }
            case 6: {
                return 70;
            }
            case 7: {
                return 80;
            }
            case 8: {
                if (this.type == 9) {
                    return 360;
                }
                return 90;
            }
            case 9: {
                return 100;
            }
            case 10: {
                if (this.type == 6) {
                    return 220;
                }
                return 110;
            }
            case 11: {
                if (this.type == 6) {
                    return 240;
                }
                if (this.type == 10) {
                    return 240;
                }
                return 110;
            }
            case 12: {
                if (this.type == 7) {
                    return 910;
                }
                if (this.type == 8) {
                    return 910;
                }
                return 390;
            }
            case 13: {
                if (this.type == 9) {
                    return 1170;
                }
                if (this.type == 10) {
                    return 1170;
                }
                return 420;
            }
            case 14: {
                if (this.type == 11) {
                    return 3600;
                }
                return 450;
            }
        }
    }

    public final void act() {
        if (Battle.updatesEnabled) {
            // Stays 0 when the frame has fewer than three tags, and 0 matches no case below.
            byte effectId = 0;
            // Each frame event is read only if tagCount covers its index. A missing entry stays
            // 0, which plays no sound or adds no bonus.
            if (super.currentFrame.tagCount > 2) {
                effectId = super.currentFrame.tags[2];
            }
            // Most effect ids play sound 0. Ids 19 and 20 play sound 11. Any other id is silent.
            switch (effectId) {
                case 11:
                case 18: {
                    if (GameState.musicOn) {
                        MusicPlayer.play(0);
                        break;
                    }
                    break;
                }
                case 12:
                case 13:
                case 14: {
                    if (GameState.musicOn) {
                        MusicPlayer.play(0);
                        break;
                    }
                    break;
                }
                case 15:
                case 16:
                case 17:
                case 21:
                case 22:
                case 23: {
                    if (GameState.musicOn) {
                        MusicPlayer.play(0);
                        break;
                    }
                    break;
                }
                case 19:
                case 20: {
                    if (GameState.musicOn) {
                        MusicPlayer.play(11);
                        break;
                    }
                    break;
                }
            }
            // Damage is dealt only on frames that carry hitboxes. tags[0] sets the knock type and
            // tags[1] the damage scale, and a scale of 0 or less keeps the plain attack power.
            if (super.currentFrame.hasHitBoxes) {
                byte knockType = 0;
                byte damageScale = 0;
                if (super.currentFrame.tagCount > 0) {
                    knockType = super.currentFrame.tags[0];
                }
                if (super.currentFrame.tagCount > 1) {
                    damageScale = super.currentFrame.tags[1];
                }
                int damage = this.getAttackPower();
                if (damageScale > 0) {
                    damage = this.scaleDamage(damage, damageScale);
                }
                Hero actor = StageScreen2.instance.hero;
                if (this.collides(actor)) {
                    // The push goes away from the enemy: 1 when the hero is to the right, -1
                    // otherwise, including when both share the same x.
                    actor.onHit(this, damage, knockType, actor.posX - this.posX > 0 ? 1 : -1, effectId);
                }
            }
        }
    }

    /**
     * Sets wasHit after the base class handles the hit. The next planActions pass, from
     * checkStrikes or think, reads it and clears it.
     */
    public final void onHit(Battle attacker, int damage, int knockType, int pushDir, int effectId) {
        super.onHit(attacker, damage, knockType, pushDir, effectId);
        this.wasHit = true;
    }
}
